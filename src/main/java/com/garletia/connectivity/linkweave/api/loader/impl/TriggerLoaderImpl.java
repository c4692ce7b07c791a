package com.garletia.connectivity.linkweave.api.loader.impl;

import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.DWType;

/**
 * Loads a trigger. Its executor returns a page of items {@code {value, watermark, identity}}; the
 * trigger's output is the type of an item's {@code value}. {@code order} is the watermark order.
 */
public class TriggerLoaderImpl extends ExecutableComponentLoader<TriggerModel, TriggerModel.Builder> {

    @Override
    protected TriggerModel.Builder createBuilder() {
        return TriggerModel.builder();
    }

    @Override
    protected TriggerModel.Builder configureBuilder(TriggerModel.Builder builder, DataWeaveObjectReference trigger,
                                                    @Nullable String name) {
        return super.configureBuilder(builder, trigger, name).withOrder(trigger.requireProperty("order").asString());
    }

    @Override
    protected DWType outputType(DWType value, boolean paginated) {
        var items = (ArrayType) TypeUtils.requireObjectPropertyType(value, "items");
        return TypeUtils.requireObjectPropertyType(items.arrayOf(), "value");
    }
}
