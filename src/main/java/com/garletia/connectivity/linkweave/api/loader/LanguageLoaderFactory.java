package com.garletia.connectivity.linkweave.api.loader;

import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.model.ConnectorModel;

/**
 * Creates the connector loader of one connector language, wired with the loaders of its elements.
 *
 * @param <M> the connector model
 * @param <B> the connector model's builder
 */
public interface LanguageLoaderFactory<M extends ConnectorModel, B extends ConnectorModel.Builder<M, B>> {

  ConnectorLoader<M, B, DataWeaveObjectReference> create();
}
