package com.garletia.connectivity.linkweave.api.loader;

import com.garletia.connectivity.linkweave.api.model.Model;

import org.jspecify.annotations.Nullable;

/**
 * Loads one model from a value read from a DataWeave module: a fresh builder is configured from
 * the value and built.
 *
 * @param <M> the model
 * @param <B> the model's builder
 * @param <R> the kind of reference the model is read from
 */
public abstract class ModelLoader<M extends Model, B extends Model.Builder<M, B>, R> {

  /**
   * @param reference the value the model is read from; its path becomes the model reference
   * @param name      the name under which the value is declared, when the caller knows it
   */
  public M loadModel(R reference, @Nullable String name) {
    return configureBuilder(createBuilder(), reference, name).build();
  }

  protected abstract B createBuilder();

  protected abstract B configureBuilder(B builder, R reference, @Nullable String name);
}
