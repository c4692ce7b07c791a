/*
 * Checks that loading the "metadataInjection::Connector" module through the inherited
 * linkWeaveLoader attaches metadata to the DataWeave types of the connector's connections,
 * operation and trigger. Each test calls loadModule and picks models by list index. It resolves
 * reference types to their object form with TypeUtils, then reads field values through DWTypeUtils
 * and inspects their metadata with the MetadataUtils and TestUtils helpers. The assertions cover
 * semantic terms, labels, descriptions, value provider references with their argument mappings,
 * and string formats. They depend on the declaration order of connection providers and trigger
 * output properties in the loaded module.
 */
package com.garletia.connectivity.linkweave.api.model;

import static com.garletia.connectivity.linkweave.api.metadata.MetadataUtils.getDescription;
import static com.garletia.connectivity.linkweave.api.metadata.MetadataUtils.getFormat;
import static com.garletia.connectivity.linkweave.api.metadata.MetadataUtils.getValueProvider;
import static com.garletia.connectivity.linkweave.api.metadata.MetadataUtils.requireDescription;
import static com.garletia.connectivity.linkweave.api.metadata.MetadataUtils.requireLabel;
import static com.garletia.connectivity.linkweave.api.metadata.MetadataUtils.requireValueProvider;
import static com.garletia.connectivity.linkweave.api.model.matchers.ObjectFieldMatcher.fieldLike;
import static com.garletia.connectivity.linkweave.api.util.DWTypeUtils.getFieldByName;
import static com.garletia.connectivity.linkweave.api.util.DWTypeUtils.requireFieldByName;
import static com.garletia.connectivity.linkweave.test.TestUtils.assertFormat;
import static com.garletia.connectivity.linkweave.test.TestUtils.assertLabel;
import static com.garletia.connectivity.linkweave.test.TestUtils.requireSemanticTermsOnFieldValue;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.arrayContaining;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.nullValue;
import static org.hamcrest.core.IsInstanceOf.instanceOf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderArgument;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;
import com.garletia.connectivity.linkweave.connector.TestConnectorModel;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.SimpleReferenceType;
import org.mule.weave.v2.api.tooling.ts.StringType;

/**
 * JUnit builds a single instance for both tests, so any state the superclass sets up is shared
 * between them rather than rebuilt before each test.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public class MetadataInjectionModelLoaderTest extends AbstractConnectivityModelTest {


  @Test
  void loadConnectionSemanticTerms() {
    // The rest of this test picks connection providers 0 to 4 by position, so reordering them in
    // the module would pair each assertion with the wrong provider.
    final TestConnectorModel connectorModel = linkWeaveLoader.loadModule("metadataInjection::Connector");

    ConnectionProviderModel connection = connectorModel.getConnectionProviders().get(0);
    // Provider 0 is read without resolveReferenceType, unlike providers 1 to 4. Its input type
    // must therefore already carry the "pass" field directly, which the other test relies on when
    // it casts this type to ObjectType.
    DWType inputType = connection.getInputType().getDataType();
    assertThat(requireSemanticTermsOnFieldValue(inputType, "pass"), contains("password"));

    connection = connectorModel.getConnectionProviders().get(1);
    inputType = TypeUtils.resolveReferenceType(connection.getInputType().getDataType());
    assertThat(requireSemanticTermsOnFieldValue(inputType, "username"), contains("username"));
    assertThat(requireSemanticTermsOnFieldValue(inputType, "password"), contains("password"));

    connection = connectorModel.getConnectionProviders().get(2);
    inputType = TypeUtils.resolveReferenceType(connection.getInputType().getDataType());
    // contains demands an exact, ordered match, so the token field must carry "password" followed
    // by "secretToken" and nothing else.
    assertThat(requireSemanticTermsOnFieldValue(inputType, "token"), contains("password", "secretToken"));

    connection = connectorModel.getConnectionProviders().get(3);
    inputType = TypeUtils.resolveReferenceType(connection.getInputType().getDataType());
    assertThat(requireSemanticTermsOnFieldValue(inputType, "apiKey"), contains("apiKey"));

    connection = connectorModel.getConnectionProviders().get(4);
    inputType = TypeUtils.resolveReferenceType(connection.getInputType().getDataType());
    assertThat(requireSemanticTermsOnFieldValue(inputType, "accessToken"), contains("password", "secretToken"));
  }

  @Test
  void loadsFieldMetadata() {
    final TestConnectorModel connectorModel = linkWeaveLoader.loadModule("metadataInjection::Connector");

    assertThat(connectorModel.getName(), equalTo("DataWeaveExtension"));
    assertThat(connectorModel.getDisplayName(), equalTo("Data Weave Extension"));
    // The connector declares a name and display name, but its description is expected to come back
    // as null rather than an empty value.
    assertThat(connectorModel.getDescription(), is(nullValue()));


    ConnectionProviderModel connection = connectorModel.getConnectionProviders().get(0);
    // The cast throws ClassCastException if the loader ever wraps this input type in a reference,
    // which is why it is not resolved first.
    ObjectType connectionInputType = (ObjectType) connection.getInputType().getDataType();
    assertThat(requireLabel(connectionInputType), equalTo("Twilio basic connection"));
    assertLabel(connectionInputType, "baseUri", "The base uri that will be used for all HTTP requests");
    assertLabel(connectionInputType, "user", "The username used to authenticate the requests");
    assertLabel(connectionInputType, "pass", "The password used to authenticate the requests");

    assertThat(connectorModel.getOperations(), hasSize(1));
    OperationModel operation = connectorModel.getOperations().get(0);
    assertThat(operation.getName(), equalTo("createTicket"));

    ObjectType inputType = (ObjectType) TypeUtils.resolveReferenceType(operation.getInputType().getDataType());
    assertThat(inputType, instanceOf(ObjectType.class));

    assertTrue(getFieldByName(inputType, "projectId").isPresent());
    DWType projectIdFieldValue = requireFieldByName(inputType, "projectId").getValue();
    // Exactly two metadata entries are expected: the value provider and the description checked
    // below. Any further injected entry would break this count.
    assertEquals(2, projectIdFieldValue.getTypeMetadata().length);

    assertThat(getValueProvider(projectIdFieldValue).isPresent(), is(true));
    ProviderReference providerReference = requireValueProvider(projectIdFieldValue);
    assertThat(providerReference.getName(), equalTo("projectsValueProvider"));
    // projectsValueProvider takes no arguments, unlike the ticket type provider below, which
    // depends on another field.
    assertThat(providerReference.getArguments(), is(empty()));

    assertThat(getDescription(projectIdFieldValue).isPresent(), is(true));
    String description = requireDescription(projectIdFieldValue);
    assertThat(description, equalTo("The project where the ticket is created"));


    assertThat(getFieldByName(inputType, "ticketType").isPresent(), is(true));
    DWType ticketTypeFieldValue = requireFieldByName(inputType, "ticketType").getValue();
    assertEquals(2, ticketTypeFieldValue.getTypeMetadata().length);

    assertThat(getValueProvider(ticketTypeFieldValue).isPresent(), is(true));
    providerReference = requireValueProvider(ticketTypeFieldValue);
    assertThat(providerReference.getName(), equalTo("ticketTypesValueProvider"));
    assertThat(providerReference.getArguments(), hasSize(1));

    // The single argument feeds the input field projectId into the provider parameter id. The cast
    // fails if the selector is any other kind than an object field selector. arrayContaining
    // requires each path to be exactly one segment long.
    ProviderArgument projectFieldMapping = providerReference.getArguments().get(0);
    assertThat(((ObjectFieldSelector) projectFieldMapping.getInputSelector()).getPath(), arrayContaining("projectId"));
    assertThat(projectFieldMapping.getParameterSelector().getPath(), arrayContaining("id"));

    assertThat(getDescription(ticketTypeFieldValue).isPresent(), is(true));
    description = requireDescription(ticketTypeFieldValue);
    assertThat(description, equalTo("The type of the ticket to create"));

    // The same seven field-to-format pairs are checked again on the output body below, so formats
    // must be injected on both the input and the output types.
    assertFormat(inputType, "ticketDate", "date");

    assertFormat(inputType, "createdAt", "date-time");

    assertFormat(inputType, "amount", "integer");

    assertFormat(inputType, "size", "float");

    assertFormat(inputType, "price", "double");

    assertFormat(inputType, "count", "int32");

    assertFormat(inputType, "total", "int64");

    // The operation output is a wrapper whose "body" field holds the payload. Both the wrapper and
    // the body value are reference types that must be resolved before being cast to ObjectType.
    ObjectType outputType = (ObjectType) TypeUtils.resolveReferenceType(requireFieldByName((ObjectType) TypeUtils.resolveReferenceType(operation.getOutputType().getDataType()), "body").getValue());
    assertThat(outputType, instanceOf(ObjectType.class));

    assertFormat(outputType, "ticketDate", "date");

    assertFormat(outputType, "createdAt", "date-time");

    assertFormat(outputType, "amount", "integer");

    assertFormat(outputType, "size", "float");

    assertFormat(outputType, "price", "double");

    assertFormat(outputType, "count", "int32");

    assertFormat(outputType, "total", "int64");

    assertThat(connectorModel.getTriggers(), hasSize(1));
    TriggerModel trigger = connectorModel.getTriggers().get(0);
    assertThat(trigger.getName(), equalTo("getUsersTrigger"));

    ObjectType triggerInputType = (ObjectType) TypeUtils.resolveReferenceType(trigger.getInputType().getDataType());
    assertThat(triggerInputType, instanceOf(ObjectType.class));

    // The trigger input has exactly two properties, "since" and "project", which are checked by
    // name next.
    assertEquals(2,triggerInputType.getProperties().length);

    assertThat(getFieldByName(triggerInputType, "since").isPresent(), is(true));
    assertThat(getFieldByName(triggerInputType, "project").isPresent(), is(true));

    DWType triggerProjectFieldValue = requireFieldByName(triggerInputType, "project").getValue();
    // As with projectId on the operation, the project field carries exactly two metadata entries:
    // a value provider and a description.
    assertEquals(2, triggerProjectFieldValue.getTypeMetadata().length);

    assertThat(getValueProvider(triggerProjectFieldValue).isPresent(), is(true));
    ProviderReference providerTriggerReference = requireValueProvider(triggerProjectFieldValue);
    // The trigger reuses the same projectsValueProvider and description as the operation's
    // projectId field, with no arguments.
    assertThat(providerTriggerReference.getName(), equalTo("projectsValueProvider"));
    assertThat(providerTriggerReference.getArguments(), is(empty()));

    assertThat(getDescription(triggerProjectFieldValue).isPresent(), is(true));
    String descriptionTriggerField = requireDescription(triggerProjectFieldValue);
    assertThat(descriptionTriggerField, equalTo("The project where the ticket is created"));

    assertThat(getFieldByName(triggerInputType, "since").isPresent(), is(true));
    DWType sinceDateField = requireFieldByName(triggerInputType, "since").getValue();
    // Only the presence of a format on "since" is checked, not its value.
    assertThat(getFormat(sinceDateField).isPresent(), is(true));

    ObjectType triggerOutputType = (ObjectType) TypeUtils.resolveReferenceType(trigger.getOutputType().getDataType());

    // The output must have exactly four properties. The contains matcher below also fixes their
    // order, so a reordered output type fails even when all names match.
    assertEquals(4, triggerOutputType.getProperties().length);

    // created_at is expected as a SimpleReferenceType rather than a StringType, so its value
    // points to a named type instead of being a plain string.
    assertThat(
        List.of(triggerOutputType.getProperties()),
        contains(
            fieldLike("id", StringType.class),
            fieldLike("name", StringType.class),
            fieldLike("email", StringType.class),
            fieldLike("created_at", SimpleReferenceType.class)
        )
    );

    // The date format is read through the created_at reference, showing that format metadata is
    // found even when the field value is a reference type.
    assertFormat(triggerOutputType, "created_at", "date");
  }

}
