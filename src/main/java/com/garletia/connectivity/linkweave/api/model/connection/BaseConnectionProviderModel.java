/*
 * Holds the optional test-connection model and authentication type that connection provider models
 * share, on top of the model reference kept by Model. Instances are immutable and are built
 * through a self-typed builder: AbstractConnectionBuilder stores the two optional values, and
 * Builder fixes the concrete type and creates the instance.
 */
package com.garletia.connectivity.linkweave.api.model.connection;

import com.garletia.connectivity.linkweave.api.model.Model;

import org.jspecify.annotations.Nullable;

public class BaseConnectionProviderModel extends Model {

  protected final @Nullable TestConnectionModel testConnection;
  protected final @Nullable AuthenticationType authenticationType;

  protected BaseConnectionProviderModel(@Nullable TestConnectionModel testConnection, @Nullable String modelReference,
                                        @Nullable AuthenticationType authenticationType) {
    super(modelReference);
    this.testConnection = testConnection;
    this.authenticationType = authenticationType;
  }

  public @Nullable TestConnectionModel getTestConnection() {
    return testConnection;
  }

  public @Nullable AuthenticationType getAuthenticationType() {
    return authenticationType;
  }

  /**
   * Self-typed builder: T is the concrete builder, so each setter returns getThis() and a chain of
   * calls keeps the subclass's own setters available.
   */
  public static abstract class AbstractConnectionBuilder<M extends BaseConnectionProviderModel, T extends AbstractConnectionBuilder<M, T>>
      extends
      Model.Builder<M, T> {

    protected @Nullable TestConnectionModel testConnection;
    protected @Nullable AuthenticationType authenticationType;

    public T testConnection(@Nullable TestConnectionModel testConnection) {
      this.testConnection = testConnection;
      return getThis();
    }

    public T authenticationType(@Nullable AuthenticationType authenticationType) {
      this.authenticationType = authenticationType;
      return getThis();
    }
  }

  public static class Builder
      extends AbstractConnectionBuilder<BaseConnectionProviderModel, BaseConnectionProviderModel.Builder> {

    @Override
    protected BaseConnectionProviderModel createInstance() {
      // Neither value is checked, so a builder with nothing set yields a model whose getters both
      // return null.
      return new BaseConnectionProviderModel(testConnection, modelReference, authenticationType);
    }

    @Override
    protected BaseConnectionProviderModel.Builder getThis() {
      return this;
    }
  }
}
