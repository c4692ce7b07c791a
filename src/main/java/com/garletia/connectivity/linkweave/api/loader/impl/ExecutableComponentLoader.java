package com.garletia.connectivity.linkweave.api.loader.impl;

import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.DataWeaveReference;
import com.garletia.connectivity.linkweave.api.loader.ContextVariablesResolver;
import com.garletia.connectivity.linkweave.api.loader.ModelLoader;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWType;

/**
 * Reads what operations and triggers share: {@code name}, {@code displayName}, optional
 * {@code instructions}, the types of the {@code executor} with the providers their metadata
 * references, the declared errors, and pagination ({@code nextPage} present).
 */
abstract class ExecutableComponentLoader<M extends ExecutableComponentModel<M>,
                                         B extends ExecutableComponentModel.ExecutableComponentBuilder<M, B>>
    extends ModelLoader<M, B, DataWeaveObjectReference> {

    @Override
    protected B configureBuilder(B builder, DataWeaveObjectReference element, @Nullable String name) {
        var executor = new ExecutorTypes(element);
        boolean paginated = element.getProperty("nextPage").isPresent();
        DWType outputType = outputType(executor.value, paginated);
        element.getProperty("instructions").map(DataWeaveReference::asString).ifPresent(builder::withInstructions);
        return builder
            .withName(element.requireProperty("name").asString())
            .withDisplayName(element.requireProperty("displayName").asString())
            .withInputType(ExecutorTypes.model(executor.input))
            .withOutputType(ExecutorTypes.model(outputType))
            .withErrorOutputType(ExecutorTypes.model(executor.failure))
            .isPaginated(paginated)
            .withResolvedInputProviders(ContextVariablesResolver.resolveContextVariablesOnInput(executor.input))
            .withResolvedOutputProviders(
                ContextVariablesResolver.resolveContextVariablesOnOutput(outputType, executor.input))
            .withErrorModels(executor.errorModels())
            .withModelReference(element.getPath());
    }

    /**
     * @param value     the type of the executor's successful value
     * @param paginated whether that value is a page {@code {items: Array, nextPage?}}
     */
    protected abstract DWType outputType(DWType value, boolean paginated);
}
