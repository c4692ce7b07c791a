/*
 * Describes a trigger component. Its name, types, paging flag, provider mappings, errors and
 * versions are held by the shared executable-component base, and this class adds only the order
 * string. Instances come from the fluent Builder, whose generic self type lets withOrder and the
 * inherited setters chain while still returning the concrete builder. createInstance checks the
 * required fields when the model is built, not as each setter is called.
 */
package com.garletia.connectivity.linkweave.api.model.trigger;

import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.operation.ErrorModel;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;

import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.TreeMap;

import org.jspecify.annotations.Nullable;

/**
 * Represents a trigger model.
 */
public class TriggerModel extends ExecutableComponentModel<TriggerModel> {

  protected final String order;

  public TriggerModel(String name,
                      String displayName,
                      TypeModel outputType,
                      TypeModel errorOutputType,
                      TypeModel inputType,
                      String order,
                      boolean isPaginated,
                      @Nullable String modelReference,
                      @Nullable Map<ObjectFieldSelector, ProviderReferences> inputResolvedProviders,
                      @Nullable Map<ObjectFieldSelector, ProviderReferences> outputResolvedProviders,
                      @Nullable List<ErrorModel> errorModels,
                      NavigableMap<Integer, TriggerModel> versions,
                      boolean base) {
    super(modelReference,
          name,
          displayName,
          outputType,
          errorOutputType,
          inputType,
          isPaginated,
          inputResolvedProviders,
          outputResolvedProviders,
          errorModels,
          versions,
          base);

    this.order = order;
  }

  public String order() {
    return order;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * M is the model being built and T is the concrete builder subclass; getThis returns T, so each
   * fluent setter keeps the subclass type across chained calls.
   */
  public static abstract class AbstractTriggerBuilder<M extends TriggerModel, T extends AbstractTriggerBuilder<M, T>>
      extends ExecutableComponentBuilder<M, T> {

    /**
     * This stays null until withOrder is called, and createInstance rejects a build without it.
     */
    protected @Nullable String order;

    public T withOrder(String order) {
      this.order = order;
      return getThis();
    }

  }

  public static class Builder extends AbstractTriggerBuilder<TriggerModel, Builder> {

    @Override
    protected TriggerModel createInstance() {
      // The name, the display name, the three types and the order must have been set, or
      // requireNonNull throws with the field name as its message. The model reference, provider
      // maps and error models may stay null, and a missing versions map becomes an empty TreeMap.
      return new TriggerModel(Objects.requireNonNull(name, "name"),
                              Objects.requireNonNull(displayName, "displayName"),
                              Objects.requireNonNull(outputType, "outputType"),
                              Objects.requireNonNull(errorOutputType, "errorOutputType"),
                              Objects.requireNonNull(inputType, "inputType"),
                              Objects.requireNonNull(order, "order"),
                              isPaginated,
                              modelReference,
                              resolvedInputProviders,
                              resolvedOutputProviders,
                              errorModels,
                              Objects.requireNonNullElse(versions, new TreeMap<>()),
                              base);
    }

    @Override
    protected Builder getThis() {
      return this;
    }

  }

  /**
   * Only the identifying and type fields are printed; the model reference, provider maps, error
   * models and versions are left out.
   */
  @Override
  public String toString() {
    return "TriggerModel{" +
        "name='" + name + '\'' +
        ", displayName='" + displayName + '\'' +
        ", inputType='" + inputType + '\'' +
        ", outputType=" + outputType +
        ", isPaginated=" + isPaginated() +
        ", order=" + order +
        ", errorOutputType=" + errorOutputType +
        '}';
  }
}
