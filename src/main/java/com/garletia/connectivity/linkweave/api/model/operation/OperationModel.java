/*
 * Describes an operation as an executable component model with a name, display name, input, output
 * and error-output types, a paging flag, resolved providers, error models and versions. Instances
 * come from the nested Builder. Setters inherited from the executable-component builder collect
 * the values, then createInstance checks the required ones and calls the constructor. getThis
 * keeps chained calls typed as Builder.
 */
package com.garletia.connectivity.linkweave.api.model.operation;

import static java.util.Objects.requireNonNull;
import static java.util.Objects.requireNonNullElse;

import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;

import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.jspecify.annotations.Nullable;

/**
 * A {@link OperationModel} is a container of an operation of a DPL.
 */
public class OperationModel extends ExecutableComponentModel<OperationModel> {

  public OperationModel(String name,
                        String displayName,
                        TypeModel outputType,
                        TypeModel errorOutputType,
                        TypeModel inputType,
                        boolean isPaginated,
                        @Nullable String modelReference,
                        @Nullable Map<ObjectFieldSelector, ProviderReferences> inputResolvedProviders,
                        @Nullable Map<ObjectFieldSelector, ProviderReferences> outputResolvedProviders,
                        @Nullable List<ErrorModel> errorModels,
                        NavigableMap<Integer, OperationModel> versions,
                        boolean base) {
    // The superclass takes modelReference first, unlike this constructor. Because outputType,
    // errorOutputType and inputType share one type, a swapped argument still compiles, so the
    // order must be kept matched by hand.
    super(modelReference, name, displayName, outputType, errorOutputType, inputType, isPaginated, inputResolvedProviders,
          outputResolvedProviders, errorModels, versions, base);
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public String toString() {
    return "OperationModel{name='" + getName() + "', displayName='" + getDisplayName() + "', inputType='" +
        getInputType() + "', outputType=" + getOutputType() + ", errorOutputType=" + getErrorOutputType() + "}";
  }



  /**
   * Adds no members of its own. It fixes the model type to an OperationModel subtype, so builders
   * for operation subclasses inherit the same setters under their own self type.
   */
  public static abstract class AbstractOperationBuilder<M extends OperationModel, T extends AbstractOperationBuilder<M, T>>
      extends ExecutableComponentBuilder<M, T> {

  }

  public static class Builder extends AbstractOperationBuilder<OperationModel, Builder> {

    @Override
    protected OperationModel createInstance() {
      // Each of the five required fields fails here with a NullPointerException that names the
      // field. The provider maps, error models and modelReference pass through as given, possibly
      // null. A versions map that was never set becomes a new empty TreeMap.
      return new OperationModel(requireNonNull(name, "name"),
                                requireNonNull(displayName, "displayName"),
                                requireNonNull(outputType, "outputType"),
                                requireNonNull(errorOutputType, "errorOutputType"),
                                requireNonNull(inputType, "inputType"),
                                isPaginated, modelReference,
                                resolvedInputProviders,
                                resolvedOutputProviders, errorModels,
                                requireNonNullElse(versions, new TreeMap<>()), base);
    }

    @Override
    protected Builder getThis() {
      return this;
    }
  }

}
