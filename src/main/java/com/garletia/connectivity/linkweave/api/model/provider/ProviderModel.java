package com.garletia.connectivity.linkweave.api.model.provider;

import com.garletia.connectivity.linkweave.api.model.Model;
import com.garletia.connectivity.linkweave.api.model.TypeModel;

import org.jspecify.annotations.Nullable;

/**
 * Base of value and metadata providers: a named function with an input type and an error type.
 */
public abstract class ProviderModel extends Model {

  protected final String name;
  protected final TypeModel inputType;
  protected final TypeModel errorOutputType;

  protected ProviderModel(String name, TypeModel inputType, TypeModel errorOutputType, @Nullable String modelReference) {
    super(modelReference);
    this.name = name;
    this.inputType = inputType;
    this.errorOutputType = errorOutputType;
  }

  public String getName() {
    return name;
  }

  public TypeModel getInputType() {
    return inputType;
  }

  public TypeModel getErrorOutputType() {
    return errorOutputType;
  }

  /**
   * Setters shared by the provider builders. T keeps chained calls typed as the concrete builder.
   */
  public static abstract class ProviderBuilder<M extends ProviderModel, T extends ProviderBuilder<M, T>>
      extends Model.Builder<M, T> {

    protected @Nullable String name;
    protected @Nullable TypeModel inputType;
    protected @Nullable TypeModel errorOutputType;

    public T name(String name) {
      this.name = name;
      return getThis();
    }

    public T inputType(TypeModel inputType) {
      this.inputType = inputType;
      return getThis();
    }

    public T errorOutputType(TypeModel errorOutputType) {
      this.errorOutputType = errorOutputType;
      return getThis();
    }
  }
}
