/*
 * Loads the "metadataProviderInjection::Connector" module and checks how metadata and value
 * provider references are attached to the input and output types of its operations and triggers. A
 * reference is read two ways: from a resolved type's metadata via requireMetadataProvider, and
 * through the model's input or output lookup keyed by an ObjectFieldSelector path. Both ways must
 * agree on the provider name and on how each argument maps an input field path to a provider
 * parameter path. Operations and triggers are taken by list index, so the assertions depend on the
 * order in which the loader returns them.
 */
package com.garletia.connectivity.linkweave.api.model;

import static com.garletia.connectivity.linkweave.api.metadata.MetadataUtils.requireMetadataProvider;
import static com.garletia.connectivity.linkweave.api.util.DWTypeUtils.getFieldByName;
import static com.garletia.connectivity.linkweave.api.util.DWTypeUtils.requireFieldByName;
import static com.garletia.connectivity.linkweave.test.TestUtils.assertDescription;
import static com.garletia.connectivity.linkweave.test.TestUtils.assertMetadataProvider;
import static com.garletia.connectivity.linkweave.test.TestUtils.assertValueProvider;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.arrayContaining;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.nullValue;
import static org.hamcrest.core.IsInstanceOf.instanceOf;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderArgument;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;
import com.garletia.connectivity.linkweave.connector.TestConnectorModel;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;

/**
 * One test instance is shared by all test methods of this class.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public class MetadataProviderInjectionModelLoaderTest extends AbstractConnectivityModelTest {

  @Test
  void loadsFieldMetadata() {
    // Every later assertion reads from this single loaded model.
    final TestConnectorModel connectorModel = linkWeaveLoader.loadModule("metadataProviderInjection::Connector");

    assertThat(connectorModel.getName(), equalTo("DataWeaveExtension"));
    assertThat(connectorModel.getDisplayName(), equalTo("Data Weave Extension"));
    // A module without a description must yield null here, not an empty string.
    assertThat(connectorModel.getDescription(), is(nullValue()));

    // Index 0 must be createRecordOperation (checked below), index 1 is only checked for its
    // output provider, and index 2 is used for multi-argument parameter resolution.
    assertThat(connectorModel.getOperations().size(), equalTo(3));
    OperationModel operation = connectorModel.getOperations().get(0);
    // Operation 0's output reference is checked twice: once from the output data type's metadata
    // and once through the operation lookup at the root selector "/".
    assertOutputMetadataProvider(operation);
    assertOutputMetadataProviderWithOperationAPI(operation);
    assertOutputMetadataProviderWithOperationAPI(connectorModel.getOperations().get(1));
    checkParametersResolution(connectorModel.getOperations().get(2));
    assertThat(operation.getName(), equalTo("createRecordOperation"));

    // The input data type may be a reference, so it is resolved to the underlying type before the
    // ObjectType check and cast.
    DWType inputType = TypeUtils.resolveReferenceType(operation.getInputType().getDataType());
    assertThat(inputType, instanceOf(ObjectType.class));
    ObjectType objectType = (ObjectType) inputType;
    assertThat(getFieldByName(objectType, "objectType").isPresent(), is(true));

    DWType objectTypeField = requireFieldByName(objectType, "objectType").getValue();
    // The field must carry exactly two metadata entries, and the next lines check a value provider
    // and a description on it, so any extra entry breaks this count.
    Assertions.assertEquals(2, objectTypeField.getTypeMetadata().length);
    // The value provider must be named objectTypeValueProvider, and the empty() matcher expects it
    // to have no arguments.
    assertValueProvider(connectorModel, objectTypeField, "objectTypeValueProvider", is(empty()));
    assertDescription(objectTypeField, "The object type to create");

    assertThat(getFieldByName(objectType, "record").isPresent(), is(true));
    DWType recordField = requireFieldByName(objectType, "record").getValue();
    Assertions.assertEquals(2, recordField.getTypeMetadata().length);
    assertMetadataProvider(connectorModel, recordField, "metadataProvider");
    // requireMetadataProvider pulls the reference from the record field's own type metadata.
    ProviderReference providerReference = requireMetadataProvider(recordField);
    assertThat(providerReference.getArguments().size(), equalTo(1));
    ProviderArgument objectTypeMapping = providerReference.getArguments().get(0);
    // The input selector is cast to ObjectFieldSelector to read its path, while the parameter
    // selector's path is read without a cast.
    assertThat(((ObjectFieldSelector)objectTypeMapping.getInputSelector()).getPath(),
               arrayContaining("objectType"));
    assertThat(objectTypeMapping.getParameterSelector().getPath(), arrayContaining("objectType"));

    // Looking the reference up through the operation by the path "/record" must give the same name
    // and argument mapping as reading it from the field metadata.
    providerReference =
                      operation.getInputMetadataProviderReferenceFor(ObjectFieldSelector.create("/record")).get();
    assertThat(providerReference.getName(), equalTo("metadataProvider"));
    assertThat(providerReference.getArguments().size(), equalTo(1));
    objectTypeMapping = providerReference.getArguments().get(0);
    assertThat(((ObjectFieldSelector)objectTypeMapping.getInputSelector()).getPath(),
               arrayContaining("objectType"));
    // The argument's input path is absolute, so "objectType" is found from the input root and not
    // relative to the record field.
    assertFalse(((ObjectFieldSelector)objectTypeMapping.getInputSelector()).isRelative());
    assertThat(objectTypeMapping.getParameterSelector().getPath(), arrayContaining("objectType"));

    assertDescription(recordField, "The record structure");

    // Both triggers get the objectType field checks, but only index 1 (the one without a mapper)
    // is checked for input and output provider references.
    assertThat(connectorModel.getTriggers().size(), equalTo(2));
    assertTriggerMetadataProvider(connectorModel.getTriggers().get(0), "onNewRecordTrigger", connectorModel);
    assertTriggerMetadataProvider(connectorModel.getTriggers().get(1), "onNewRecordNoMapperTrigger", connectorModel);
    assertTriggerInputMetadataProvider(connectorModel.getTriggers().get(1));
    assertTriggerOutputMetadataProvider(connectorModel.getTriggers().get(1));
  }

  /**
   * Repeats, for a trigger's input type, the objectType field checks used on the operation: two
   * metadata entries, the argument-less objectTypeValueProvider and the description.
   */
  private static void assertTriggerMetadataProvider(TriggerModel triggerModel, String name, TestConnectorModel connectorModel) {
    assertThat(triggerModel.getName(), equalTo(name));

    ObjectType inputType = (ObjectType) TypeUtils.resolveReferenceType(triggerModel.getInputType().getDataType());
    assertThat(inputType, instanceOf(ObjectType.class));
    assertThat(getFieldByName(inputType, "objectType").isPresent(), is(true));
    DWType triggerObjectTypeField = requireFieldByName(inputType, "objectType").getValue();
    Assertions.assertEquals(2, triggerObjectTypeField.getTypeMetadata().length);
    assertValueProvider(connectorModel, triggerObjectTypeField, "objectTypeValueProvider", is(empty()));
    assertDescription(triggerObjectTypeField, "The object type to create");
  }

  /**
   * The shared shape of a "metadataProvider" reference: one argument mapping input path
   * ["objectType"] to parameter path ["objectType"]. The relative or absolute flag is not checked
   * here.
   */
  private static void assertProviderReference(ProviderReference providerReference) {
    assertThat(providerReference.getName(), equalTo("metadataProvider"));
    assertThat(providerReference.getArguments().size(), equalTo(1));
    ProviderArgument objectTypeMapping = providerReference.getArguments().get(0);
    assertThat(((ObjectFieldSelector)objectTypeMapping.getInputSelector()).getPath(),
               arrayContaining("objectType"));

    assertThat(objectTypeMapping.getParameterSelector().getPath(), arrayContaining("objectType"));
  }


  private static void assertTriggerInputMetadataProvider(TriggerModel triggerModel) {

    // The trigger's input reference is looked up by the absolute path "/record", as done for the
    // operation.
    ProviderReference inputMetadataProvider = triggerModel.getInputMetadataProviderReferenceFor(ObjectFieldSelector.create("/record")).get();
    assertProviderReference(inputMetadataProvider);
  }

  private static void assertTriggerOutputMetadataProvider(TriggerModel triggerModel) {

    // The trigger's output reference is read from the output data type's metadata, not through a
    // selector lookup.
    ProviderReference outputMetadataProvider = requireMetadataProvider(triggerModel.getOutputType().getDataType());
    assertProviderReference(outputMetadataProvider);
  }

  private static void assertOutputMetadataProvider(OperationModel operation) {
    ProviderReference outputMetadataProvider = requireMetadataProvider(operation.getOutputType().getDataType());
    assertProviderReference(outputMetadataProvider);
  }

  /**
   * Same checks as assertProviderReference, plus the argument's input selector must be absolute.
   * The reference is found through the output lookup at the root path "/".
   */
  private void assertOutputMetadataProviderWithOperationAPI(OperationModel operation) {
    ProviderReference outputMetadataProvider = operation.getOutputMetadataProviderReferenceFor(ObjectFieldSelector.create("/")).get();
    assertThat(outputMetadataProvider.getName(), equalTo("metadataProvider"));
    assertThat(outputMetadataProvider.getArguments().size(), equalTo(1));
    ProviderArgument objectTypeMapping = outputMetadataProvider.getArguments().get(0);
    assertThat(((ObjectFieldSelector)objectTypeMapping.getInputSelector()).getPath(),
               arrayContaining("objectType"));
    assertFalse(((ObjectFieldSelector)objectTypeMapping.getInputSelector()).isRelative());
    assertThat(objectTypeMapping.getParameterSelector().getPath(), arrayContaining("objectType"));
  }

  /**
   * The mapping is positional and names differ between sides: issueId maps to issue, projectId to
   * project and anotherField to another, each from an absolute input path. A provider with a
   * different argument order fails these index-based checks.
   */
  private void checkParametersResolution(OperationModel operation) {
    ProviderReference metadataProvider = operation.getInputMetadataProviderReferenceFor(ObjectFieldSelector.create("/fields")).get();
    assertThat(metadataProvider.getName(), equalTo("createMetadataProvider"));
    assertThat(metadataProvider.getArguments().size(), equalTo(3));
    ProviderArgument argumentMapping = metadataProvider.getArguments().get(0);
    assertThat(((ObjectFieldSelector)argumentMapping.getInputSelector()).getPath(),
               arrayContaining("issueId"));
    assertFalse(((ObjectFieldSelector)argumentMapping.getInputSelector()).isRelative());
    assertThat(argumentMapping.getParameterSelector().getPath(), arrayContaining("issue"));

    argumentMapping = metadataProvider.getArguments().get(1);
    assertThat(((ObjectFieldSelector)argumentMapping.getInputSelector()).getPath(),
               arrayContaining("projectId"));
    assertFalse(((ObjectFieldSelector)argumentMapping.getInputSelector()).isRelative());
    assertThat(argumentMapping.getParameterSelector().getPath(), arrayContaining("project"));

    argumentMapping = metadataProvider.getArguments().get(2);
    assertThat(((ObjectFieldSelector)argumentMapping.getInputSelector()).getPath(),
               arrayContaining("anotherField"));
    assertFalse(((ObjectFieldSelector)argumentMapping.getInputSelector()).isRelative());
    assertThat(argumentMapping.getParameterSelector().getPath(), arrayContaining("another"));
  }
}
