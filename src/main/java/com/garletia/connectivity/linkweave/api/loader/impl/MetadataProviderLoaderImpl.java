/*
 * Turns a reference to a metadata provider into a MetadataProviderModel. createBuilder supplies an
 * empty builder, and configureBuilder fills it from the types that ExecutorTypes reads off the
 * provider's executor and from the reference's path.
 */
package com.garletia.connectivity.linkweave.api.loader.impl;

import com.garletia.connectivity.linkweave.api.DataWeaveReference;
import com.garletia.connectivity.linkweave.api.loader.ModelLoader;
import com.garletia.connectivity.linkweave.api.model.provider.MetadataProviderModel;

import org.jspecify.annotations.Nullable;

/**
 * Loads a metadata provider, an object whose {@code executor} returns the description of a type.
 */
public class MetadataProviderLoaderImpl
    extends ModelLoader<MetadataProviderModel, MetadataProviderModel.Builder, DataWeaveReference<?>> {

    @Override
    protected MetadataProviderModel.Builder createBuilder() {
        return new MetadataProviderModel.Builder();
    }

    /**
     * @param name the provider's name
     */
    @Override
    protected MetadataProviderModel.Builder configureBuilder(MetadataProviderModel.Builder builder,
                                                             DataWeaveReference<?> reference,
                                                             @Nullable String name) {
        // asObjectReference is needed because ExecutorTypes reads the required executor property
        // of an object.
        var executor = new ExecutorTypes(reference.asObjectReference());
        // The name may be null and is passed through as given. The path becomes the model
        // reference, so the model can point back at this provider's value.
        return builder
            .name(name)
            .inputType(ExecutorTypes.model(executor.input))
            .errorOutputType(ExecutorTypes.model(executor.failure))
            .withModelReference(reference.getPath());
    }
}
