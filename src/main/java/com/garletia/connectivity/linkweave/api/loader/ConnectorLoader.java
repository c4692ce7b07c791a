package com.garletia.connectivity.linkweave.api.loader;

import com.garletia.connectivity.linkweave.api.model.ConnectorModel;

/**
 * Loads a whole connector: the root of what a {@link LanguageModelLoader} reads.
 *
 * @param <M> the connector model
 * @param <B> the connector model's builder
 * @param <R> the kind of reference the connector is read from
 */
public abstract class ConnectorLoader<M extends ConnectorModel, B extends ConnectorModel.Builder<M, B>, R>
    extends ModelLoader<M, B, R> {
}
