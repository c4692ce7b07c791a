/*
 * Checks that output types of operations in the metadataProviderInjection::OutputMetadata module
 * carry metadata provider references, and that running each provider yields an object type whose
 * fields have the expected DataWeave types. A reference is found in one of three places. It may
 * sit on the operation's output data type itself, or be returned by
 * getOutputMetadataProviderReferenceFor for a /record/dynamicField selector. For paginated
 * operations, it sits on the item type of an array output. Each test then checks the provider's
 * name, runs it through executeMetadataProvider and asserts on fields fetched with
 * DWTypeUtils.requireFieldByName.
 */
package com.garletia.connectivity.linkweave.api.model;

import com.garletia.connectivity.linkweave.api.interpreter.ModelInterpreter;
import com.garletia.connectivity.linkweave.api.interpreter.ModelInterpreterConfig;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.provider.MetadataProviderModel;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;
import com.garletia.connectivity.linkweave.api.util.DWTypeUtils;
import com.garletia.connectivity.linkweave.connector.TestConnectorModel;

import java.util.HashMap;
import java.util.Map;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.NumberType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.StringType;

public class DynamicMetadataOutputTest extends AbstractConnectivityModelTest {

  /**
   * With JUnit 5's default per-method lifecycle, each test gets a fresh interpreter on the static
   * engine shared from the base class. It is protected, so subclasses can use it too.
   */
  protected final ModelInterpreter modelInterpreter = new ModelInterpreter(dataWeaveScriptingEngine,
          new ModelInterpreterConfig.Builder()
                  .build());

  @Test
  void outputObject() {
    TestConnectorModel connectorModel = linkWeaveLoader.loadModule("metadataProviderInjection::OutputMetadata");
    OperationModel operation = connectorModel.getOperation("outputObjectOperation");
    // The output data type is read without resolving references first, so the provider must be
    // attached to the type exactly as getOutputType returns it.
    ProviderReference reference = MetadataUtils.getMetadataProvider(operation.getOutputType().getDataType()).orElseThrow();
    MatcherAssert.assertThat(reference.getName(), Matchers.equalTo("outputObjectProvider"));

    ObjectType outputType = (ObjectType) executeMetadataProvider(connectorModel, reference.getName());
    // requireFieldByName returns the key-value pair directly, and getValue gives that field's
    // type, which must be a NumberType.
    MatcherAssert.assertThat(DWTypeUtils.requireFieldByName(outputType, "id").getValue(), Matchers.instanceOf(NumberType.class));
  }

  @Test
  void dynamicOutputNestedField() {
    TestConnectorModel connectorModel = linkWeaveLoader.loadModule("metadataProviderInjection::OutputMetadata");
    OperationModel operation = connectorModel.getOperation("nestedDynamicOutputFieldOperation");
    // The getter's Optional already holds a ProviderReference, so no cast is needed. get() throws
    // NoSuchElementException when nothing is registered for the path.
    ProviderReference reference = operation.getOutputMetadataProviderReferenceFor(ObjectFieldSelector.create("/record/dynamicField")).get();
    MatcherAssert.assertThat(reference.getName(), Matchers.equalTo("nestedDynamicOutputFieldProvider"));

    ObjectType newFieldType = (ObjectType) executeMetadataProvider(connectorModel, reference.getName());
    MatcherAssert.assertThat(DWTypeUtils.requireFieldByName(newFieldType, "id").getValue(), Matchers.instanceOf(NumberType.class));
  }

  @Test
  void outputObjectWithCustomFields() {
    TestConnectorModel connectorModel = linkWeaveLoader.loadModule("metadataProviderInjection::OutputMetadata");
    OperationModel operation = connectorModel.getOperation("outputObjectWithCustomFieldsOperation");
    ProviderReference reference = MetadataUtils.getMetadataProvider(operation.getOutputType().getDataType()).orElseThrow();
    MatcherAssert.assertThat(reference.getName(), Matchers.equalTo("outputObjectWithCustomFieldsProvider"));

    ObjectType newOutputType = (ObjectType) executeMetadataProvider(connectorModel, reference.getName());
    MatcherAssert.assertThat(DWTypeUtils.requireFieldByName(newOutputType, "id").getValue(), Matchers.instanceOf(NumberType.class));
    // The custom-fields provider keeps the base id field and adds field0, which must be a string.
    MatcherAssert.assertThat(DWTypeUtils.requireFieldByName(newOutputType, "field0").getValue(), Matchers.instanceOf(StringType.class));
  }

  @Test
  void outputObjectDynamicFieldWithCustomFields() {
    TestConnectorModel connectorModel = linkWeaveLoader.loadModule("metadataProviderInjection::OutputMetadata");
    OperationModel operation = connectorModel.getOperation("nestedCustomFieldsOutputOperation");
    // orElseThrow behaves like get() here, throwing NoSuchElementException when the path has no
    // provider.
    ProviderReference reference = operation.getOutputMetadataProviderReferenceFor(ObjectFieldSelector.create("/record/dynamicField")).orElseThrow();
    MatcherAssert.assertThat(reference.getName(), Matchers.equalTo("nestedCustomFieldsOutputProvider"));

    ObjectType newOutputFieldType = (ObjectType) executeMetadataProvider(connectorModel, reference.getName());
    MatcherAssert.assertThat(DWTypeUtils.requireFieldByName(newOutputFieldType, "id").getValue(), Matchers.instanceOf(NumberType.class));
    // For this nested provider, the added custom field is field1 rather than field0.
    MatcherAssert.assertThat(DWTypeUtils.requireFieldByName(newOutputFieldType, "field1").getValue(), Matchers.instanceOf(StringType.class));
  }

  @Test
  void paginatedCustomFields() {
    TestConnectorModel connectorModel = linkWeaveLoader.loadModule("metadataProviderInjection::OutputMetadata");
    OperationModel operation = connectorModel.getOperation("paginatedCustomFields");
    // Paginated operations declare an array output, and the cast fails if the type is not an
    // ArrayType. arrayOf gives the element type, which is where the provider is attached, not the
    // array itself.
    ArrayType outputType = (ArrayType) operation.getOutputType().getDataType();
    DWType itemType = outputType.arrayOf();
    ProviderReference reference = MetadataUtils.getMetadataProvider(itemType).orElseThrow();
    MatcherAssert.assertThat(reference.getName(), Matchers.equalTo("paginationCustomFieldsProvider"));

    ObjectType newOutputFieldType = (ObjectType) executeMetadataProvider(connectorModel, reference.getName());
    MatcherAssert.assertThat(DWTypeUtils.requireFieldByName(newOutputFieldType, "field3").getValue(), Matchers.instanceOf(NumberType.class));
    // Unlike the other providers, id must be a StringType here, while field3 is numeric and name
    // is a string.
    MatcherAssert.assertThat(DWTypeUtils.requireFieldByName(newOutputFieldType, "id").getValue(), Matchers.instanceOf(StringType.class));
    MatcherAssert.assertThat(DWTypeUtils.requireFieldByName(newOutputFieldType, "name").getValue(), Matchers.instanceOf(StringType.class));
  }

  @Test
  void paginatedOutputObject() {
    TestConnectorModel connectorModel = linkWeaveLoader.loadModule("metadataProviderInjection::OutputMetadata");
    OperationModel operation = connectorModel.getOperation("paginatedOutputObject");
    ArrayType outputType = (ArrayType) operation.getOutputType().getDataType();
    DWType itemType = outputType.arrayOf();
    ProviderReference reference = MetadataUtils.getMetadataProvider(itemType).orElseThrow();
    MatcherAssert.assertThat(reference.getName(), Matchers.equalTo("paginationOutputObjectProvider"));

    ObjectType newOutputFieldType = (ObjectType) executeMetadataProvider(connectorModel, reference.getName());
    // Only field4 is checked for this provider's item type, and it must be numeric.
    MatcherAssert.assertThat(DWTypeUtils.requireFieldByName(newOutputFieldType, "field4").getValue(), Matchers.instanceOf(NumberType.class));
  }


  /**
   * Runs the named provider with the first connection provider. get(0) requires at least one
   * ConnectionProviderModel. The last argument is an empty immutable map.
   */
  private DWType executeMetadataProvider(TestConnectorModel connectorModel, String providerName) {
    MetadataProviderModel metadataProvider = connectorModel.getMetadataProvider(providerName);

    return modelInterpreter.executeMetadataProvider(connectorModel.getConnectionProviders().get(0), createConnectionInfo(), metadataProvider, Map.of()).getValue();
  }

  /**
   * Builds a new mutable map on each call, holding connection values under baseUri, user and pass;
   * the interpreter receives it as connection info together with the first connection provider.
   */
  private Map<String, Object> createConnectionInfo() {
    Map<String, Object> connectionInfo = new HashMap<>();
    connectionInfo.put("baseUri", "http://api.acme.com/v1");
    connectionInfo.put("user", "jdoe");
    connectionInfo.put("pass", "secret");

    return connectionInfo;
  }
}
