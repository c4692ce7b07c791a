package com.garletia.connectivity.linkweave.api.model;

import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.garletia.connectivity.linkweave.connector.TestConnectorModel;
import com.garletia.connectivity.linkweave.connector.TestConnectorModelLoaderFactory;

import org.mule.weave.v2.runtime.api.DWScriptingEngine;

/**
 * Shared base for the connector model tests. One scripting engine and one model loader are built
 * when the class loads, and every test reuses them.
 */
public class AbstractConnectivityModelTest {
  protected static final DWScriptingEngine dataWeaveScriptingEngine = DWScriptingEngine
        .builder()
        .build();

  protected static final LanguageModelLoader<TestConnectorModel, TestConnectorModel.Builder> linkWeaveLoader =
        new LanguageModelLoader<>(dataWeaveScriptingEngine, new TestConnectorModelLoaderFactory().create(), "Metadata::TestConnector");
}
