package com.garletia.connectivity.linkweave.api.loader.impl;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

import org.mule.weave.v2.api.tooling.ts.DWType;

/**
 * Loads an operation. Its output is the executor's successful value, or the type of a page's
 * {@code items} when the operation is paginated.
 */
public class OperationLoaderImpl extends ExecutableComponentLoader<OperationModel, OperationModel.Builder> {

    @Override
    protected OperationModel.Builder createBuilder() {
        return OperationModel.builder();
    }

    @Override
    protected DWType outputType(DWType value, boolean paginated) {
        return paginated ? TypeUtils.requireObjectPropertyType(value, "items") : value;
    }
}
