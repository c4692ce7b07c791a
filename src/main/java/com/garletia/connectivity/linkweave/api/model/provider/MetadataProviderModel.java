/*
 * A provider model with no fields beyond the base name, input type, error output type and optional
 * model reference, created through its nested Builder.
 */
package com.garletia.connectivity.linkweave.api.model.provider;

import static java.util.Objects.requireNonNull;

import com.garletia.connectivity.linkweave.api.model.TypeModel;

import org.jspecify.annotations.Nullable;

public class MetadataProviderModel extends ProviderModel {

  public MetadataProviderModel(String name, TypeModel inputType, TypeModel errorOutputType,
                               @Nullable String modelReference) {
    super(name, inputType, errorOutputType, modelReference);
  }

  public static abstract class AbstractMetadataProviderBuilder<M extends MetadataProviderModel, T extends AbstractMetadataProviderBuilder<M, T>>
      extends ProviderBuilder<M, T> {

  }

  public static class Builder extends AbstractMetadataProviderBuilder<MetadataProviderModel, Builder> {

    @Override
    protected MetadataProviderModel createInstance() {
      // name, inputType and errorOutputType must have been set, or this throws a
      // NullPointerException naming the missing one; modelReference may stay null.
      return new MetadataProviderModel(requireNonNull(name, "name"), requireNonNull(inputType, "inputType"),
                                       requireNonNull(errorOutputType, "errorOutputType"), modelReference);
    }

    @Override
    protected Builder getThis() {
      return this;
    }
  }

}
