package com.garletia.connectivity.linkweave.api.model;

import com.garletia.connectivity.linkweave.api.model.operation.ErrorModel;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;

import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

/**
 * An operation or a trigger as read from a connector: its types, the providers bound to fields of
 * its input and output, its errors and its other versions.
 */
public abstract class ExecutableComponentModel<M extends ExecutableComponentModel<M>> extends BaseExecutableComponentModel<M> {

  protected final String displayName;
  protected final TypeModel inputType;
  protected final TypeModel outputType;
  protected final TypeModel errorOutputType;
  protected final @Nullable Map<ObjectFieldSelector, ProviderReferences> inputResolvedProviders;
  protected final @Nullable Map<ObjectFieldSelector, ProviderReferences> outputResolvedProviders;
  protected final @Nullable List<ErrorModel> errorModels;
  protected final NavigableMap<Integer, M> versions;
  protected final boolean base;
  /**
   * Set by ExecutableComponentBuilder.build, after the subclass has created the instance.
   */
  private @Nullable String instructions;

  protected ExecutableComponentModel(@Nullable String modelReference,
                                     String name,
                                     String displayName,
                                     TypeModel outputType,
                                     TypeModel errorOutputType,
                                     TypeModel inputType,
                                     boolean isPaginated,
                                     @Nullable Map<ObjectFieldSelector, ProviderReferences> inputResolvedProviders,
                                     @Nullable Map<ObjectFieldSelector, ProviderReferences> outputResolvedProviders,
                                     @Nullable List<ErrorModel> errorModels,
                                     NavigableMap<Integer, M> versions,
                                     boolean base) {
    super(modelReference, name, isPaginated);
    this.displayName = displayName;
    this.inputType = inputType;
    this.outputType = outputType;
    this.errorOutputType = errorOutputType;
    this.inputResolvedProviders = inputResolvedProviders;
    this.outputResolvedProviders = outputResolvedProviders;
    this.errorModels = errorModels;
    this.versions = versions;
    this.base = base;
  }

  public String getDisplayName() {
    return displayName;
  }

  /**
   * Null when the connector gives no instructions.
   */
  public @Nullable String getInstructions() {
    return instructions;
  }

  public TypeModel getInputType() {
    return inputType;
  }

  public TypeModel getOutputType() {
    return outputType;
  }

  public TypeModel getErrorOutputType() {
    return errorOutputType;
  }

  /**
   * The value provider and the metadata provider bound to one field; either may be null.
   */
  public static class ProviderReferences {

    private final @Nullable ProviderReference valueProvider;
    private final @Nullable ProviderReference metadataProvider;

    public ProviderReferences(@Nullable ProviderReference valueProvider, @Nullable ProviderReference metadataProvider) {
      this.valueProvider = valueProvider;
      this.metadataProvider = metadataProvider;
    }

    public Optional<ProviderReference> getValueProvider() {
      return Optional.ofNullable(valueProvider);
    }

    public Optional<ProviderReference> getMetadataProvider() {
      return Optional.ofNullable(metadataProvider);
    }
  }

  /**
   * Holds every field of an executable component. Subclasses create the instance from these
   * fields; build then sets the instructions on it.
   */
  public static abstract class ExecutableComponentBuilder<M extends ExecutableComponentModel<?>, T extends ExecutableComponentBuilder<M, T>>
      extends Model.Builder<M, T> {

    protected @Nullable String name;
    protected @Nullable String displayName;
    protected @Nullable String instructions;
    protected @Nullable TypeModel inputType;
    protected @Nullable TypeModel outputType;
    protected @Nullable TypeModel errorOutputType;
    /**
     * Stays false when isPaginated is never called.
     */
    protected boolean isPaginated;
    protected @Nullable Map<ObjectFieldSelector, ProviderReferences> resolvedInputProviders;
    protected @Nullable Map<ObjectFieldSelector, ProviderReferences> resolvedOutputProviders;
    protected @Nullable List<ErrorModel> errorModels;
    protected @Nullable NavigableMap<Integer, M> versions;
    protected boolean base;

    public T withName(String name) {
      this.name = name;
      return getThis();
    }

    public T withDisplayName(String displayName) {
      this.displayName = displayName;
      return getThis();
    }

    public T withInstructions(String instructions) {
      this.instructions = instructions;
      return getThis();
    }

    public T withInputType(TypeModel inputType) {
      this.inputType = inputType;
      return getThis();
    }

    public T withOutputType(TypeModel outputType) {
      this.outputType = outputType;
      return getThis();
    }

    public T withErrorOutputType(TypeModel errorOutputType) {
      this.errorOutputType = errorOutputType;
      return getThis();
    }

    public T isPaginated(boolean isPaginated) {
      this.isPaginated = isPaginated;
      return getThis();
    }

    @Override
    public M build() {
      M model = super.build();
      ((ExecutableComponentModel<?>) model).instructions = instructions;
      return model;
    }
  }
}
