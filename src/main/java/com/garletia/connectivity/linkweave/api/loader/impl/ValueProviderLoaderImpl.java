package com.garletia.connectivity.linkweave.api.loader.impl;

import com.garletia.connectivity.linkweave.api.DataWeaveReference;
import com.garletia.connectivity.linkweave.api.loader.ModelLoader;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.DWType;

/**
 * Loads a value provider, an object whose {@code executor} returns items
 * {@code {value, label?, displayProperties?}}: an array of them, or a page of them when the provider
 * is paginated ({@code nextPage} present). The provided value type is the type of an item's
 * {@code value}; items without display properties get an empty object type.
 */
public class ValueProviderLoaderImpl
    extends ModelLoader<ValueProviderModel, ValueProviderModel.Builder, DataWeaveReference<?>> {

    @Override
    protected ValueProviderModel.Builder createBuilder() {
        return new ValueProviderModel.Builder();
    }

    /**
     * @param name the provider's name
     */
    @Override
    protected ValueProviderModel.Builder configureBuilder(ValueProviderModel.Builder builder,
                                                          DataWeaveReference<?> reference,
                                                          @Nullable String name) {
        var provider = reference.asObjectReference();
        var executor = new ExecutorTypes(provider);
        boolean paginated = provider.getProperty("nextPage").isPresent();
        var items = (ArrayType) (paginated
            ? TypeUtils.requireObjectPropertyType(executor.value, "items")
            : TypeUtils.resolveReferenceType(executor.value));
        DWType item = items.arrayOf();
        return builder
            .name(name)
            .inputType(ExecutorTypes.model(executor.input))
            .errorOutputType(ExecutorTypes.model(executor.failure))
            .providedValueType(ExecutorTypes.model(TypeUtils.requireObjectPropertyType(item, "value")))
            .displayPropertiesType(ExecutorTypes.model(
                TypeUtils.getObjectPropertyType(item, "displayProperties").orElse(TypeUtils.emptyObject())))
            .isPaginated(paginated)
            .withModelReference(reference.getPath());
    }
}
