/*
 * Builds a TestConnectorModel from a DataWeave object that describes a connector, handing each
 * section to its own sub-loader. configureBuilder reads the scalar properties first. It then loads
 * the optional test connection and the required "connections" and "operations" objects. Finally it
 * loads any optional "triggers", "valueProviders" and "metadataProviders" objects. Each nested
 * model is appended to the builder in the order forEachProperty visits the properties. The builder
 * comes back with the connector object's path set as its model reference.
 */
package com.garletia.connectivity.linkweave.connector;

import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.DataWeaveReference;
import com.garletia.connectivity.linkweave.api.loader.ConnectorLoader;
import com.garletia.connectivity.linkweave.api.loader.ModelLoader;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.provider.MetadataProviderModel;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;

import org.jspecify.annotations.Nullable;

public class TestConnectorLoader
    extends
    ConnectorLoader<TestConnectorModel, TestConnectorModel.Builder, DataWeaveObjectReference> {

  /**
   * Set once in the constructor; each loader turns one nested DataWeave value into its model type.
   */
  private final ModelLoader<ConnectionProviderModel, ConnectionProviderModel.Builder, DataWeaveObjectReference> connectionProviderLoader;
  private final ModelLoader<TestConnectionModel, TestConnectionModel.Builder, DataWeaveObjectReference> testConnectionLoader;
  private final ModelLoader<OperationModel, OperationModel.Builder, DataWeaveObjectReference> operationLoader;
  private final ModelLoader<TriggerModel, TriggerModel.Builder, DataWeaveObjectReference> triggerLoader;
  /**
   * Unlike the loaders above, the value and metadata provider loaders accept any
   * DataWeaveReference, so the raw property value is passed to them without asObjectReference.
   */
  private final ModelLoader<ValueProviderModel, ValueProviderModel.Builder, DataWeaveReference<?>> valueProviderLoader;

  private final ModelLoader<MetadataProviderModel, MetadataProviderModel.Builder, DataWeaveReference<?>> metadataProviderLoader;

  public TestConnectorLoader(
                             ModelLoader<ConnectionProviderModel, ConnectionProviderModel.Builder, DataWeaveObjectReference> connectionProviderLoader,
                             ModelLoader<TestConnectionModel, TestConnectionModel.Builder, DataWeaveObjectReference> testConnectionLoader,
                             ModelLoader<OperationModel, OperationModel.Builder, DataWeaveObjectReference> operationLoader,
                             ModelLoader<TriggerModel, TriggerModel.Builder, DataWeaveObjectReference> triggerLoader,
                             ModelLoader<ValueProviderModel, ValueProviderModel.Builder, DataWeaveReference<?>> valueProviderLoader,
                             ModelLoader<MetadataProviderModel, MetadataProviderModel.Builder, DataWeaveReference<?>> metadataProviderLoader) {
    this.connectionProviderLoader = connectionProviderLoader;
    this.testConnectionLoader = testConnectionLoader;
    this.operationLoader = operationLoader;
    this.triggerLoader = triggerLoader;
    this.valueProviderLoader = valueProviderLoader;
    this.metadataProviderLoader = metadataProviderLoader;
  }

  @Override
  public TestConnectorModel.Builder createBuilder() {
    // A new builder has all model lists empty and no description or test connection set.
    return new TestConnectorModel.Builder();
  }

  /**
   * The connector's own name comes from its "name" property, not from the name parameter.
   */
  @Override
  public TestConnectorModel.Builder configureBuilder(TestConnectorModel.Builder builder,
                                                     DataWeaveObjectReference connectorObject, @Nullable String name) {
    // name and displayName must be present (requireProperty). A missing description is stored as
    // null.
    builder.withName(connectorObject.requireProperty("name").asString())
        .withDisplayName(connectorObject.requireProperty("displayName").asString())
        .withDescription(connectorObject.getProperty("description").map(DataWeaveReference::asString).orElse(null));
    // withInstructions is called only when the property exists, so an absent "instructions" leaves
    // the builder's value untouched.
    connectorObject.getProperty("instructions").map(DataWeaveReference::asString).ifPresent(builder::withInstructions);
    // The connector-level test connection is loaded with a null name, since it is a single object
    // and not keyed.
    connectorObject.getObjectProperty("testConnection")
        .ifPresent(tc -> builder.withTestConnection(testConnectionLoader.loadModel(tc, null)));
    // "connections" is required. Each property key is passed as the provider name; for example,
    // key "basic" leads to loadModel(value, "basic").
    DataWeaveObjectReference connectionObject = connectorObject.requireObjectProperty("connections");
    connectionObject
        .forEachProperty(
                         (n, prop) -> builder.addConnection(connectionProviderLoader.loadModel(prop.asObjectReference(), n)));
    DataWeaveObjectReference operationObject = connectorObject.requireObjectProperty("operations");
    // Operations are loaded with a null name rather than their property key.
    operationObject.forEachProperty((n, prop) -> builder
        .withOperation(operationLoader.loadModel(prop.asObjectReference(), null)));
    // When "triggers" is absent the trigger list stays empty. When present, each key becomes the
    // trigger name.
    connectorObject.getObjectProperty("triggers")
        .ifPresent(triggers -> triggers.forEachProperty((n,
                                                         prop) -> builder
                                                             .withTrigger(triggerLoader.loadModel(prop.asObjectReference(), n))));
    connectorObject.getObjectProperty("valueProviders").ifPresent(valueProviders -> valueProviders
        .forEachProperty((n,
                          prop) -> builder.withValueProvider(valueProviderLoader.loadModel(prop, n))));
    connectorObject.getObjectProperty("metadataProviders").ifPresent(metadataProviders -> metadataProviders
        .forEachProperty((n,
                          prop) -> builder.withMetadataProvider(metadataProviderLoader.loadModel(prop, n))));
    // The connector object's path becomes the model reference, so the built model can point back
    // to its source.
    return builder.withModelReference(connectorObject.getPath());
  }
}
