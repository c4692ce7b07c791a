/*
 * Tests LanguageModelLoader through the linkWeaveLoader and dataWeaveScriptingEngine inherited
 * from AbstractConnectivityModelTest. One test loads module loaders::Connector and checks every
 * section: connector fields, connection providers, operations, trigger, value and metadata
 * providers. It also checks the model reference each element carries, and that the engine can
 * evaluate those references. Two further tests cover failures: a module that declares no
 * connector, and a connector reference that does not resolve.
 */
package com.garletia.connectivity.linkweave.api.loader;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasEntry;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.nullValue;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garletia.connectivity.linkweave.api.model.AbstractConnectivityModelTest;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderArgument;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;
import com.garletia.connectivity.linkweave.connector.TestConnectorModel;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.NumberType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.StringType;

class LanguageModelLoaderTest extends AbstractConnectivityModelTest {

  /**
   * Reference of the connector value; element references are this prefix plus a dotted path, such
   * as .operations.getAccount.
   */
  private static final String CONNECTOR = "loaders::Connector::connector";

  @Test
  void loadsEverySectionOfAModule() {
    TestConnectorModel connector = linkWeaveLoader.loadModule("loaders::Connector");
    assertThat(connector.getModelReference(), is(Optional.of(CONNECTOR)));
    assertThat(connector.getName(), is("accounts"));
    assertThat(connector.getDisplayName(), is("Accounts"));
    assertThat(connector.getInstructions(), is("Reads accounts."));
    // An absent description is read as null, not as an empty Optional.
    assertThat(connector.getDescription(), is(nullValue()));
    // The connector-level test connection sits at .testConnection; a provider's own test
    // connection is nested under .connections.<name>.
    assertThat(connector.getTestConnection().getModelReference(), is(Optional.of(CONNECTOR + ".testConnection")));

    var basic = connector.getConnectionProviders().get(0);
    var token = connector.getConnectionProviders().get(1);
    assertThat(basic.getName(), is("basic"));
    // Basic authentication is read as an HttpAuthenticationType of type basic whose second
    // argument is null.
    assertThat(basic.getAuthenticationType(), is(new HttpAuthenticationType(HttpAuthenticationType.Type.basic, null)));
    assertThat(basic.getHasExtensions(), is(false));
    // requireObjectPropertyType finds property user in the provider's input object type; here it
    // must be a string.
    assertThat(TypeUtils.requireObjectPropertyType(basic.getInputType().getDataType(), "user"), instanceOf(StringType.class));
    assertThat(token.getHasExtensions(), is(true));
    assertThat(token.getTestConnection().getModelReference(),
               is(Optional.of(CONNECTOR + ".connections.token.testConnection")));

    var getAccount = connector.getOperation("getAccount");
    assertThat(getAccount.getModelReference(), is(Optional.of(CONNECTOR + ".operations.getAccount")));
    assertThat(getAccount.getInstructions(), is(nullValue()));
    assertThat(getAccount.isPaginated(), is(false));
    // The value provider for field /city is cities, with one argument pairing selector country
    // with selector /country.
    assertThat(getAccount.getValueProviderReferenceFor("/city"), is(Optional.of(new ProviderReference(
        "cities", List.of(new ProviderArgument(ObjectFieldSelector.create("country"), ObjectFieldSelector.create("/country")))))));
    // The root selector / maps to output metadata provider accountType.
    assertThat(getAccount.getOutputMetadataProviderReferenceFor(ObjectFieldSelector.create("/")).map(ProviderReference::getName),
               is(Optional.of("accountType")));
    // MISSING is the first declared error; its categories keep their declared order, and its error
    // type has a string id.
    var missing = getAccount.getErrorDefinitions().get(0);
    assertThat(missing.getKind(), is("MISSING"));
    assertThat(missing.getCategories(), contains("CLIENT", "DATA"));
    assertThat(TypeUtils.requireObjectPropertyType(missing.getErrorType().getDataType(), "id"), instanceOf(StringType.class));
    // The operation's error output type wraps the error in an object property named error.
    assertThat(TypeUtils.requireObjectPropertyType(getAccount.getErrorOutputType().getDataType(), "error"),
               instanceOf(ObjectType.class));

    var listAccounts = connector.getOperation("listAccounts");
    assertThat(listAccounts.getInstructions(), is("Pages through accounts."));
    assertThat(listAccounts.isPaginated(), is(true));
    // A paginated operation's output type is an array, and an operation with no error definitions
    // yields an empty list.
    assertThat(listAccounts.getOutputType().getDataType(), instanceOf(ArrayType.class));
    assertThat(listAccounts.getErrorDefinitions(), is(empty()));
    assertThat(TypeUtils.requireObjectPropertyType(listAccounts.getInputType().getDataType(), "size"),
               instanceOf(NumberType.class));

    var trigger = connector.getTrigger("newAccounts");
    assertThat(trigger.order(), is("ASC"));
    assertThat(TypeUtils.requireObjectPropertyType(trigger.getOutputType().getDataType(), "city"),
               instanceOf(StringType.class));

    var cities = connector.getValueProvider("cities");
    assertThat(cities.getModelReference(), is(Optional.of(CONNECTOR + ".valueProviders.cities")));
    assertThat(cities.getProvidedValueType().getDataType(), instanceOf(StringType.class));
    // A value provider with no display properties still gets an object type, with zero properties.
    assertThat(((ObjectType) cities.getDisplayPropertiesType().getDataType()).getProperties().length, is(0));
    assertThat(cities.isPaginated(), is(false));
    assertThat(connector.getMetadataProvider("accountType").getModelReference(),
               is(Optional.of(CONNECTOR + ".metadataProviders.accountType")));

    // The interpreter evaluates the model references: each one names its element.
    assertThat((Map<?, ?>) LoaderUtils.readValue(dataWeaveScriptingEngine, listAccounts.getModelReference().orElseThrow()),
               hasEntry("name", "listAccounts"));
    // The reference with .authentication appended evaluates to the provider's authentication map;
    // map keeps it inside the Optional, so an absent reference would fail the match.
    assertThat(basic.getModelReference().map(reference -> LoaderUtils.readValue(dataWeaveScriptingEngine,
                                                                                   reference + ".authentication")),
               is(Optional.of(Map.of("type", "basic"))));
  }

  @Test
  void loadModuleRefusesAModuleWithoutConnector() {
    // loaders::Elements declares elements but no connector, so loadModule refuses it with
    // InvalidConnectorException.
    var exception = assertThrows(InvalidConnectorException.class, () -> linkWeaveLoader.loadModule("loaders::Elements"));
    assertThat(exception.getMessage(), containsString("declares no connector"));
  }

  @Test
  void loadConnectorOfAnUnknownReferenceFailsWithTheEngineMessageAsCause() {
    // Only RuntimeException is required; the engine's resolution error is expected as the cause,
    // and its message names the reference.
    var exception = assertThrows(RuntimeException.class, () -> linkWeaveLoader.loadConnector("loaders::Connector::none"));
    assertThat(exception.getCause().getMessage(),
               containsString("Unable to resolve reference of: `loaders::Connector::none`"));
  }
}
