/*
 * Builds a TestConnectionModel that holds only the path of the test connection object.
 * ConnectionProviderLoaderImpl uses this loader for a connection's optional testConnection
 * property.
 */
package com.garletia.connectivity.linkweave.api.loader.impl;

import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.loader.ModelLoader;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;

import org.jspecify.annotations.Nullable;

/**
 * Loads a test connection, an object whose {@code validate(connection)} checks a connection. The
 * model only references it.
 */
public class TestConnectionLoaderImpl
    extends ModelLoader<TestConnectionModel, TestConnectionModel.Builder, DataWeaveObjectReference> {

    @Override
    protected TestConnectionModel.Builder createBuilder() {
        return new TestConnectionModel.Builder();
    }

    @Override
    protected TestConnectionModel.Builder configureBuilder(TestConnectionModel.Builder builder,
                                                           DataWeaveObjectReference testConnection,
                                                           @Nullable String name) {
        // The name argument is not read; ConnectionProviderLoaderImpl passes null for it.
        return builder.withModelReference(testConnection.getPath());
    }
}
