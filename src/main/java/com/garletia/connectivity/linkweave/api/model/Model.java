package com.garletia.connectivity.linkweave.api.model;

import java.util.Optional;

import org.jspecify.annotations.Nullable;

/**
 * Base of every model. A model may carry a reference to the DataWeave value it was read from, so
 * that the interpreter can evaluate that value again.
 */
public abstract class Model {

  private final @Nullable String modelReference;

  protected Model(@Nullable String modelReference) {
    this.modelReference = modelReference;
  }

  /**
   * Empty when the model was built without a reference.
   */
  public Optional<String> getModelReference() {
    return Optional.ofNullable(modelReference);
  }

  /**
   * Self-typed builder: B is the concrete builder, so each setter returns getThis() and chained
   * calls keep the subclass type.
   */
  public static abstract class Builder<M extends Model, B extends Builder<M, B>> {

    protected @Nullable String modelReference;

    public B withModelReference(String modelReference) {
      this.modelReference = modelReference;
      return getThis();
    }

    protected abstract B getThis();

    protected abstract M createInstance();

    public M build() {
      return createInstance();
    }
  }
}
