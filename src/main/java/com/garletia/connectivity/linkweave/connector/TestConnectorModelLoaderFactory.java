/*
 * Wires concrete sub-loaders into a TestConnectorLoader. Each create call makes a new set of
 * loaders. The same TestConnectionLoaderImpl instance is given both to the
 * ConnectionProviderLoaderImpl and directly to TestConnectorLoader, so connector-level and
 * connection-level test connections go through one loader object.
 */
package com.garletia.connectivity.linkweave.connector;

import com.garletia.connectivity.linkweave.api.loader.LanguageLoaderFactory;
import com.garletia.connectivity.linkweave.api.loader.impl.ConnectionProviderLoaderImpl;
import com.garletia.connectivity.linkweave.api.loader.impl.MetadataProviderLoaderImpl;
import com.garletia.connectivity.linkweave.api.loader.impl.OperationLoaderImpl;
import com.garletia.connectivity.linkweave.api.loader.impl.TestConnectionLoaderImpl;
import com.garletia.connectivity.linkweave.api.loader.impl.TriggerLoaderImpl;
import com.garletia.connectivity.linkweave.api.loader.impl.ValueProviderLoaderImpl;

public class TestConnectorModelLoaderFactory
    implements LanguageLoaderFactory<TestConnectorModel, TestConnectorModel.Builder> {

  @Override
  public TestConnectorLoader create() {
    // Created first because the connection provider loader takes it in its constructor.
    TestConnectionLoaderImpl testConnectionLoader = new TestConnectionLoaderImpl();
    ConnectionProviderLoaderImpl connectionProviderLoader = new ConnectionProviderLoaderImpl(testConnectionLoader);
    OperationLoaderImpl operationLoader = new OperationLoaderImpl();
    TriggerLoaderImpl triggerLoader = new TriggerLoaderImpl();
    ValueProviderLoaderImpl valueProviderLoader = new ValueProviderLoaderImpl();
    MetadataProviderLoaderImpl metadataProviderLoader = new MetadataProviderLoaderImpl();
    // Arguments follow the TestConnectorLoader constructor order: connection provider, test
    // connection, operation, trigger, value provider, metadata provider.
    return new TestConnectorLoader(connectionProviderLoader,
                                   testConnectionLoader,
                                   operationLoader,
                                   triggerLoader,
                                   valueProviderLoader,
                                   metadataProviderLoader);
  }

}
