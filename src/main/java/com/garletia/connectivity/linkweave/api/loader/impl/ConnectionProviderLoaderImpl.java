package com.garletia.connectivity.linkweave.api.loader.impl;

import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.loader.ModelLoader;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;

import org.jspecify.annotations.Nullable;

/**
 * Loads a connection: its input is the parameter of {@code connect(info)}, its authentication the
 * optional {@code authentication} object (by its {@code type}), and it has extensions when it
 * declares {@code extensions(info)}. Its own {@code testConnection} is read with the given loader.
 */
public class ConnectionProviderLoaderImpl
    extends ModelLoader<ConnectionProviderModel, ConnectionProviderModel.Builder, DataWeaveObjectReference> {

    private final TestConnectionLoaderImpl testConnectionLoader;

    public ConnectionProviderLoaderImpl(TestConnectionLoaderImpl testConnectionLoader) {
        this.testConnectionLoader = testConnectionLoader;
    }

    @Override
    protected ConnectionProviderModel.Builder createBuilder() {
        return new ConnectionProviderModel.Builder();
    }

    /**
     * @param name the connection's name
     */
    @Override
    protected ConnectionProviderModel.Builder configureBuilder(ConnectionProviderModel.Builder builder,
                                                               DataWeaveObjectReference connection,
                                                               @Nullable String name) {
        connection.getObjectProperty("authentication").ifPresent(authentication -> builder.authenticationType(
            HttpAuthenticationType.Type.fromString(authentication.requireProperty("type").asString())
                .createHttpAuthenticationType(authentication.getValue())));
        connection.getObjectProperty("testConnection")
            .ifPresent(testConnection -> builder.testConnection(testConnectionLoader.loadModel(testConnection, null)));
        return builder
            .inputType(
                TypeUtils.inputType(TypeUtils.resolveFunctionType(connection.requireProperty("connect").getType())))
            .hasExtensions(connection.getProperty("extensions").isPresent())
            .name(name)
            .withModelReference(connection.getPath());
    }
}
