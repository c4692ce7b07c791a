/*
 * Checks that input types of operations in the metadataProviderInjection::InputMetadata module
 * point at metadata providers, and that running those providers yields object types with the
 * expected fields. Each test loads the module through the loader shared from the base class and
 * finds an operation. It then reaches the provider reference either by walking the resolved input
 * type down to a field or by asking the operation with a field selector path. It checks the
 * provider's name, runs the provider through executeMetadataProvider and asserts on the types of
 * the resulting fields.
 */
package com.garletia.connectivity.linkweave.api.model;

import com.garletia.connectivity.linkweave.api.interpreter.ModelInterpreter;
import com.garletia.connectivity.linkweave.api.interpreter.ModelInterpreterConfig;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.provider.MetadataProviderModel;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;
import com.garletia.connectivity.linkweave.api.util.DWTypeUtils;
import com.garletia.connectivity.linkweave.connector.TestConnectorModel;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.NumberType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.StringType;

public class DynamicMetadataInputTest extends AbstractConnectivityModelTest {

  /**
   * JUnit 5 creates a new test instance per test method by default, so each test gets its own
   * interpreter built on the shared static scripting engine, with builder defaults for its config.
   */
  private final ModelInterpreter modelInterpreter = new ModelInterpreter(dataWeaveScriptingEngine, new ModelInterpreterConfig.Builder().build());


  @Test
  void rootLevelDynamicField() {
    // Each test loads the module again by its qualified name, and the operation is then looked up
    // by name within it.
    TestConnectorModel connectorModel = linkWeaveLoader.loadModule("metadataProviderInjection::InputMetadata");
    OperationModel operation = connectorModel.getOperation("rootLevelDynamicFieldOperation");

    // The input data type may be a reference, so it is resolved before the cast to ObjectType. The
    // cast fails with ClassCastException for a non-object type, and orElseThrow throws
    // NoSuchElementException when no field named record exists.
    DWType recordField = DWTypeUtils.getFieldByName((ObjectType) TypeUtils.resolveReferenceType(operation.getInputType().getDataType()), "record").orElseThrow().getValue();
    // At root level the provider is attached as metadata on the record field's type itself.
    ProviderReference reference = MetadataUtils.getMetadataProvider(recordField).orElseThrow();
    MatcherAssert.assertThat(reference.getName(), Matchers.equalTo("rootLevelDynamicFieldProvider"));

    // The provider must return an object type, or this cast fails the test.
    ObjectType newFieldType = (ObjectType) executeMetadataProvider(connectorModel, reference.getName());
    // getProperties returns an array, so Stream.of streams it, and the first key named id is
    // taken; a missing id throws.
    KeyValuePairType fieldId = Stream.of(newFieldType.getProperties()).filter(field -> field.getKeyName().equals("id")).findFirst().orElseThrow();

    MatcherAssert.assertThat(fieldId.getValue(), Matchers.instanceOf(NumberType.class));
  }

  @Test
  void dynamicNestedField() {
    TestConnectorModel connectorModel = linkWeaveLoader.loadModule("metadataProviderInjection::InputMetadata");
    OperationModel operation = connectorModel.getOperation("nestedDynamicFieldOperation");

    // The nested field is reached through the selector path /record/dynamicField instead of by
    // walking the type. get() throws if no reference is registered for that path, and the cast
    // assumes the held value is a ProviderReference.
    ProviderReference reference = (ProviderReference) operation.getInputMetadataProviderReferenceFor(ObjectFieldSelector.create("/record/dynamicField")).get();
    MatcherAssert.assertThat(reference.getName(), Matchers.equalTo("nestedDynamicFieldProvider"));

    ObjectType newFieldType = (ObjectType) executeMetadataProvider(connectorModel, reference.getName());
    KeyValuePairType fieldId = Stream.of(newFieldType.getProperties()).filter(field -> field.getKeyName().equals("id")).findFirst().orElseThrow();

    MatcherAssert.assertThat(fieldId.getValue(), Matchers.instanceOf(NumberType.class));
  }

  @Test
  void rootLevelCustomFields() {
    TestConnectorModel connectorModel = linkWeaveLoader.loadModule("metadataProviderInjection::InputMetadata");
    OperationModel operation = connectorModel.getOperation("rootLevelCustomFieldsOperation");
    DWType recordField = DWTypeUtils.getFieldByName((ObjectType) TypeUtils.resolveReferenceType(operation.getInputType().getDataType()), "record").orElseThrow().getValue();
    ProviderReference reference = MetadataUtils.getMetadataProvider(recordField).orElseThrow();
    MatcherAssert.assertThat(reference.getName(), Matchers.equalTo("rootLevelCustomFieldsProvider"));
    ObjectType newFieldType = (ObjectType) executeMetadataProvider(connectorModel, reference.getName());
    KeyValuePairType fieldId = Stream.of(newFieldType.getProperties()).filter(field -> field.getKeyName().equals("id")).findFirst().orElseThrow();
    MatcherAssert.assertThat(fieldId.getValue(), Matchers.instanceOf(NumberType.class));
    // Custom fields add keys beyond id, so this provider must also yield field0 typed as a string.
    KeyValuePairType field0 = Stream.of(newFieldType.getProperties()).filter(field -> field.getKeyName().equals("field0")).findFirst().orElseThrow();
    MatcherAssert.assertThat(field0.getValue(), Matchers.instanceOf(StringType.class));
  }

  @Test
  void nestedCustomFields() {
    TestConnectorModel connectorModel = linkWeaveLoader.loadModule("metadataProviderInjection::InputMetadata");
    OperationModel operation = connectorModel.getOperation("nestedCustomFieldsOperation");
    // record is cast to ObjectType so its own dynamicField can be looked up, since here the
    // provider sits on the nested field's type.
    ObjectType recordField = (ObjectType) DWTypeUtils.getFieldByName((ObjectType) TypeUtils.resolveReferenceType(operation.getInputType().getDataType()), "record").orElseThrow().getValue();
    DWType dynamicField = DWTypeUtils.getFieldByName(recordField, "dynamicField").orElseThrow().getValue();
    ProviderReference reference = MetadataUtils.getMetadataProvider(dynamicField).orElseThrow();
    MatcherAssert.assertThat(reference.getName(), Matchers.equalTo("nestedCustomFieldsProvider"));
    ObjectType newFieldType = (ObjectType) executeMetadataProvider(connectorModel, reference.getName());
    KeyValuePairType fieldId = Stream.of(newFieldType.getProperties()).filter(field -> field.getKeyName().equals("id")).findFirst().orElseThrow();
    MatcherAssert.assertThat(fieldId.getValue(), Matchers.instanceOf(NumberType.class));
    KeyValuePairType field1 = Stream.of(newFieldType.getProperties()).filter(field -> field.getKeyName().equals("field1")).findFirst().orElseThrow();
    MatcherAssert.assertThat(field1.getValue(), Matchers.instanceOf(StringType.class));
  }


  /**
   * Looks up the provider model by name, then runs it with the first connection provider; get(0)
   * throws IndexOutOfBoundsException if the connector has none. getValue unwraps the interpreter's
   * result into the returned DataWeave type.
   */
  private DWType executeMetadataProvider(TestConnectorModel connectorModel, String providerName) {
    MetadataProviderModel metadataProvider = connectorModel.getMetadataProvider(providerName);

    return modelInterpreter.executeMetadataProvider(connectorModel.getConnectionProviders().get(0), createConnectionInfo(), metadataProvider, Map.of()).getValue();
  }

  /**
   * Builds a new mutable map on each call, holding connection values under the keys baseUri, user
   * and pass.
   */
  private Map<String, Object> createConnectionInfo() {
    Map<String, Object> connectionInfo = new HashMap<>();
    connectionInfo.put("baseUri", "http://api.acme.com/v1");
    connectionInfo.put("user", "jdoe");
    connectionInfo.put("pass", "secret");

    return connectionInfo;
  }
}
