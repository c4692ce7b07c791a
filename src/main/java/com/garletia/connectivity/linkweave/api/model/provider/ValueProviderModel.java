/*
 * Describes a value provider. On top of the base provider fields it records the type of the values
 * it provides, the type of their display properties, and whether results are paged. The nested
 * builders collect these values in nullable fields, and Builder.createInstance checks them before
 * calling the constructor. Each setter returns getThis, so chained calls keep the concrete builder
 * type.
 */
package com.garletia.connectivity.linkweave.api.model.provider;

import static java.util.Objects.requireNonNull;

import com.garletia.connectivity.linkweave.api.model.TypeModel;

import org.jspecify.annotations.Nullable;

public class ValueProviderModel extends ProviderModel {

  protected final TypeModel providedValueType;
  protected final TypeModel displayPropertiesType;
  protected final boolean isPaginated;

  public ValueProviderModel(String name, TypeModel inputType,
                            TypeModel providedValueType,
                            TypeModel errorOutputType,
                            TypeModel displayPropertiesType,
                            boolean isPaginated,
                            @Nullable String modelReference) {
    // Four of the arguments share the TypeModel type, so reordering them still compiles silently;
    // the Builder passes them in this constructor's order.
    super(name, inputType, errorOutputType, modelReference);
    this.providedValueType = providedValueType;
    this.displayPropertiesType = displayPropertiesType;
    this.isPaginated = isPaginated;
  }

  public TypeModel getProvidedValueType() {
    return providedValueType;
  }

  public TypeModel getDisplayPropertiesType() {
    return displayPropertiesType;
  }

  public boolean isPaginated() {
    return isPaginated;
  }

  @Override
  public String toString() {
    return "ValueProvider{" +
        "name='" + name + "'" +
        "inputType='" + inputType + "'" +
        "providedValue='" + providedValueType + "'" +
        "errorOutputType='" + errorOutputType + "'" +
        "displayPropertiesType='" + displayPropertiesType + "'" +
        "isPaginated='" + isPaginated + "'" +
        "}";
  }

  public static abstract class AbstractValueProviderBuilder<M extends ValueProviderModel, T extends AbstractValueProviderBuilder<M, T>>
      extends ProviderBuilder<M, T> {

    protected @Nullable TypeModel providedValueType;
    protected @Nullable TypeModel displayPropertiesType;
    /**
     * If it is never set, this defaults to false, so a provider is non-paginated unless
     * isPaginated(true) is called.
     */
    protected boolean isPaginated;

    public T providedValueType(TypeModel providedValueType) {
      this.providedValueType = providedValueType;
      return getThis();
    }

    public T displayPropertiesType(TypeModel displayPropertiesType) {
      this.displayPropertiesType = displayPropertiesType;
      return getThis();
    }

    public T isPaginated(boolean paginated) {
      isPaginated = paginated;
      return getThis();
    }

  }

  public static class Builder extends AbstractValueProviderBuilder<ValueProviderModel, Builder> {

    @Override
    protected ValueProviderModel createInstance() {
      // Unlike isPaginated, both providedValueType and displayPropertiesType are required. Leaving
      // either unset throws a NullPointerException with that field's name, as it does for name,
      // inputType and errorOutputType; modelReference may be null.
      return new ValueProviderModel(requireNonNull(name, "name"), requireNonNull(inputType, "inputType"),
                                    requireNonNull(providedValueType, "providedValueType"),
                                    requireNonNull(errorOutputType, "errorOutputType"),
                                    requireNonNull(displayPropertiesType,
                                                   "displayPropertiesType"),
                                    isPaginated,
                                    modelReference);
    }

    @Override
    protected Builder getThis() {
      return this;
    }
  }

}
