/*
 * Describes a named connection provider: the type of its input, whether it has extensions, and the
 * optional test-connection and authentication settings inherited from BaseConnectionProviderModel.
 * Values are gathered on a self-typed builder and checked only when Builder.createInstance runs,
 * where inputType and name must be present. toString prints every field for diagnostics.
 */
package com.garletia.connectivity.linkweave.api.model.connection;

import com.garletia.connectivity.linkweave.api.model.Model;
import com.garletia.connectivity.linkweave.api.model.TypeModel;

import java.util.Objects;

import org.jspecify.annotations.Nullable;

public class ConnectionProviderModel extends BaseConnectionProviderModel {

  protected final TypeModel inputType;
  protected final boolean hasExtensions;
  protected final String name;

  protected ConnectionProviderModel(TypeModel inputType, @Nullable TestConnectionModel testConnection,
                                    @Nullable AuthenticationType authenticationType, boolean hasExtensions, String name,
                                    @Nullable String modelReference) {
    super(testConnection, modelReference, authenticationType);
    this.inputType = inputType;
    this.hasExtensions = hasExtensions;
    this.name = name;
  }

  public TypeModel getInputType() {
    return inputType;
  }

  public boolean getHasExtensions() {
    return hasExtensions;
  }

  public String getName() {
    return name;
  }

  /**
   * Extends Model.Builder directly rather than the base class's builder, so it declares its own
   * testConnection and authenticationType fields and setters instead of inheriting them.
   */
  public abstract static class AbstractConnectionBuilder<M extends ConnectionProviderModel, T extends AbstractConnectionBuilder<M, T>>
      extends
      Model.Builder<M, T> {

    protected @Nullable TypeModel inputType;
    protected @Nullable TestConnectionModel testConnection;
    protected @Nullable AuthenticationType authenticationType;
    /**
     * Unset means false, the default for a boolean field, so callers need not set it.
     */
    protected boolean hasExtensions;
    protected @Nullable String name;

    public T inputType(TypeModel inputType) {
      this.inputType = inputType;
      return getThis();
    }

    public T testConnection(@Nullable TestConnectionModel testConnection) {
      this.testConnection = testConnection;
      return getThis();
    }

    public T authenticationType(@Nullable AuthenticationType authenticationType) {
      this.authenticationType = authenticationType;
      return getThis();
    }

    public T hasExtensions(boolean hasExtensions) {
      this.hasExtensions = hasExtensions;
      return getThis();
    }

    public T name(String name) {
      this.name = name;
      return getThis();
    }
  }

  public static class Builder extends AbstractConnectionBuilder<ConnectionProviderModel, Builder> {

    @Override
    protected ConnectionProviderModel createInstance() {
      // Throws NullPointerException with message "inputType" or "name" when either was never set;
      // the other values may stay null or false. The constructor takes modelReference last, while
      // the base constructor takes it second.
      return new ConnectionProviderModel(Objects.requireNonNull(inputType, "inputType"), testConnection,
                                         authenticationType,
                                         hasExtensions, Objects.requireNonNull(name, "name"), modelReference);
    }

    @Override
    protected Builder getThis() {
      return this;
    }
  }

  @Override
  public String toString() {
    // authenticationType and testConnection print as null when they were never set.
    return "ConnectionProviderModel{" +
        "inputType='" + inputType + '\'' +
        "authenticationType='" + authenticationType + '\'' +
        "testConnection='" + testConnection + '\'' +
        "hasExtensions='" + hasExtensions + '\'' +
        "name='" + name + "'}";
  }
}
