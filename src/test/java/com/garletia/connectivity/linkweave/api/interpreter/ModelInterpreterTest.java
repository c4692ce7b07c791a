/*
 * Tests ModelInterpreter against one connector model, loaded once from module shop::Connector
 * through a shared DataWeave engine. Static fields build the engine, load the model, take its
 * first connection provider and wrap fixed credentials in a Connection that most tests reuse. Each
 * test calls the interpreter field, or its own interpreter when it needs a different engine or
 * config, and checks one kind of job: connection validation, operations with success and error
 * results, paging, triggers with watermarks, value providers and metadata providers. Pages and
 * contents are closed with try-with-resources, and tokens for the next call are read before the
 * page closes.
 */
package com.garletia.connectivity.linkweave.api.interpreter;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionValidationResult;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;
import com.garletia.connectivity.linkweave.api.model.operation.ResultError;
import com.garletia.connectivity.linkweave.api.model.provider.ProvidedValue;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;
import com.garletia.connectivity.linkweave.api.model.trigger.NextData;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerItem;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerPage;
import com.garletia.connectivity.linkweave.connector.TestConnectorModel;
import com.garletia.connectivity.linkweave.connector.TestConnectorModelLoaderFactory;
import com.mulesoft.connectivity.RuntimeNatives;

import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.model.service.LoggingService;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

/**
 * Runs each job of the interpreter on the connector loaded from module shop::Connector.
 */
class ModelInterpreterTest {

  private static final DWScriptingEngine ENGINE = DWScriptingEngine.builder().build();
  /**
   * Runs in the static initializer, so a module that fails to load fails every test in the class,
   * not just one.
   */
  private static final TestConnectorModel SHOP = new LanguageModelLoader<>(ENGINE,
      new TestConnectorModelLoaderFactory().create(), "Metadata::TestConnector").loadModule("shop::Connector");
  /**
   * Index 0 is the first provider the module declares; every Connection in this class is built on
   * it.
   */
  private static final ConnectionProviderModel PROVIDER = SHOP.getConnectionProviders().get(0);
  /**
   * The region entry is what the connection-extension test expects back as the only extension.
   */
  private static final Map<String, String> INFO = Map.of("username", "ann", "password", "secret", "region", "eu");
  private static final Connection<?> CONNECTION = Connection.of(PROVIDER, INFO);

  /**
   * Built with only the engine, so it uses the default config; the trigger test builds its own
   * interpreter to set base64 encoding.
   */
  private final ModelInterpreter interpreter = new ModelInterpreter(ENGINE);

  @Test
  void testConnection() {
    TestConnectionModel test = SHOP.getTestConnection();
    ConnectionValidationResult valid = interpreter.testConnection(test, CONNECTION);
    // These credentials have no region, and the expected error message names bob, so validation
    // reads the username from the connection info.
    ConnectionValidationResult invalid =
        interpreter.testConnection(test, Connection.of(PROVIDER, Map.of("username", "bob", "password", "guess")));

    assertThat(valid.isValid(), is(true));
    assertThat(invalid.isValid(), is(false));
    assertThat(invalid.getErrorMessage(), is(Optional.of("Bad token for bob")));
    assertThat(invalid.getErrorDetails(), is(Optional.of("UNAUTHORIZED")));
    // A valid result becomes a successful operation result whose Content holds an empty map;
    // Content is AutoCloseable, so it is closed here.
    try (Content content = (Content) interpreter.toOperationResult(valid).getValue()) {
      assertThat(content.get(), is(Map.of()));
    }
    // An invalid result becomes an error of kind connection-validation-error, carrying the error
    // message as its value and the error details as its description.
    ResultError error = interpreter.toOperationResult(invalid).getErrorValue();
    assertThat(error.getKind(), is("connection-validation-error"));
    assertThat(error.getValue(), is("Bad token for bob"));
    assertThat(error.getDescription(), is(Optional.of("UNAUTHORIZED")));
  }

  @Test
  void resolveConnectionExtensions() {
    // Each extension is a map of name and value; region=eu comes from INFO.
    assertThat(interpreter.executeResolveConnectionExtensions(CONNECTION),
               is(List.of(Map.of("name", "region", "value", "eu"))));
    // An anonymous subclass of Connection, made directly with new rather than through
    // Connection.of, is refused with IllegalArgumentException.
    Connection<?> other = new Connection<>(PROVIDER, INFO) {};
    assertThrows(IllegalArgumentException.class, () -> interpreter.executeResolveConnectionExtensions(other));
  }

  @Test
  void executeOperation() throws Exception {
    OperationModel getItem = SHOP.getOperation("getItem");
    // Both resources are opened in one try, so the raw stream is closed before the Content that
    // supplied it.
    try (Content content = (Content) interpreter.executeOperation(CONNECTION, getItem, Map.of("id", 7)).getValue();
         InputStream raw = content.raw().orElseThrow()) {
      // The id comes from the input and the owner from the connection's username.
      assertThat(content.get(), is(Map.of("id", 7, "owner", "ann")));
      assertThat(new String(raw.readAllBytes(), StandardCharsets.UTF_8), is("item of ann"));
      assertThat(content.rawContentType(), is(Optional.of("text/plain")));
    }
    // This overload takes the provider and connection info instead of a Connection, and its value
    // compares equal to the plain map.
    assertThat(interpreter.executeOperation(PROVIDER, INFO, getItem, Map.of("id", 8)).getValue(),
               is(Map.of("id", 8, "owner", "ann")));
  }

  @Test
  void executeOperationFailures() {
    OperationModel getItem = SHOP.getOperation("getItem");
    // For id -1 the operation's declared error comes back as a failed result rather than an
    // exception; its value repeats the input, and the description names the user.
    OperationResult<? extends Result> result = interpreter.executeOperation(CONNECTION, getItem, Map.of("id", -1));
    assertThat(result.isSuccess(), is(false));
    ResultError error = result.getErrorValue();
    assertThat(error.getKind(), is("NOT_FOUND"));
    assertThat(error.getCategories(), is(List.of("CLIENT")));
    assertThat(error.getValue(), is(Map.of("id", -1)));
    assertThat(error.getDescription(), is(Optional.of("No item for ann")));

    LoggingService log = mock(LoggingService.class);
    // A separate engine carries a mocked logging service, so the log call below can be verified.
    ModelInterpreter logging = new ModelInterpreter(DWScriptingEngine.builder().withLoggingService(log).build());
    // With id 0 the script itself fails, and instead of an error result the interpreter throws
    // ConnectorExecutionException, whose message names the operation and includes the script's
    // message.
    ConnectorExecutionException e = assertThrows(ConnectorExecutionException.class,
        () -> logging.executeOperation(CONNECTION, getItem, Map.of("id", 0)));
    assertThat(e.getMessage(), is("Connector failed when executing operation 'getItem': Item 0 is broken"));
    // The failure is logged through the engine's service without its message, which may hold sensitive data.
    verify(log).logError(argThat(m -> m.startsWith("Dataweave execution failed: ") && !m.contains("broken")));
  }

  @Test
  void executePaginatedOperation() throws Exception {
    OperationModel listItems = SHOP.getOperation("listItems");
    List<Object> items = new ArrayList<>();
    Optional<Serializable> nextPage;
    // The first page is requested with size 2; the next-page token is read while the page is still
    // open.
    try (LazyPage page = (LazyPage) interpreter.executeOperation(CONNECTION, listItems, Map.of("size", 2)).getValue()) {
      items.addAll(page.getItems());
      nextPage = page.getNextPage();
    }
    // Each next-page token is passed back until a page has none; the collected items must be the
    // five values in order.
    while (nextPage.isPresent()) {
      try (LazyPage page = (LazyPage) interpreter.executeOperationNextPage(CONNECTION, listItems, nextPage.get())
          .getValue()) {
        items.addAll(page.getItems());
        nextPage = page.getNextPage();
      }
    }
    assertThat(items, is(List.of(1, 2, 3, 4, 5)));
    // getItem is not paginated, so asking it for a next page is refused with
    // IllegalArgumentException.
    assertThrows(IllegalArgumentException.class,
                 () -> interpreter.executeOperationNextPage(CONNECTION, SHOP.getOperation("getItem"), Map.of()));
  }

  @ParameterizedTest
  @ValueSource(booleans = {false, true})
  void executeTrigger(boolean base64) throws Exception {
    // Runs twice: once with trigger state as plain values and once with it encoded as base64 text.
    ModelInterpreter interpreter =
        new ModelInterpreter(ENGINE, new ModelInterpreterConfig.Builder().base64EncodeTriggerState(base64).build());
    TriggerModel trigger = SHOP.getTrigger("newOrders");

    // The since value 15 becomes the initial watermark; read decodes it first when base64 is on.
    Serializable initial = interpreter.getInitialWatermark(CONNECTION, trigger, Map.of("since", 15));
    assertThat(read(initial, base64), is(15));
    NextData nextData;
    try (TriggerPage<? extends TriggerItem> page =
             interpreter.executeTrigger(CONNECTION, trigger, initial, Map.of()).getValue()) {
      assertThat(page.getItems().get(0).getValue(), is("o2"));
      assertThat(read(page.getNextPoll().getGreatestWatermark(), base64), is(20));
      // NextData is taken inside the try so it can drive the next call after this page closes.
      nextData = page.getNextData();
    }
    try (TriggerPage<? extends TriggerItem> page =
             interpreter.executeTriggerNextPage(CONNECTION, trigger, nextData).getValue()) {
      assertThat(page.getItems().get(0).getValue(), is("o3"));
      assertThat(read(page.getNextPoll().getGreatestWatermark(), base64), is(30));
      assertThat(read(page.getNextPoll().getLatestWatermark(), base64), is(15));
      assertThat(page.getNextPage(), is(Optional.empty()));
      // Comparing the second page's greatest watermark, 30, with the first page's, 20, gives 1.
      assertThat(interpreter.executeTriggerCompareWatermark(trigger, page.getNextPoll().getGreatestWatermark(),
                                                            nextData.getNextPoll().getGreatestWatermark()), is(1));
    }
  }

  @Test
  void executeValueProvider() throws Exception {
    // The colors provider returns all its values in one page, each with a value, a label and null
    // as the third argument.
    try (Page<ProvidedValue> page =
             interpreter.executeValueProvider(CONNECTION, SHOP.getValueProvider("colors"), Map.of()).getValue()) {
      assertThat(page.getItems(), contains(new ProvidedValue("r", "Red", null), new ProvidedValue("g", "Green", null)));
    }
    ValueProviderModel sizes = SHOP.getValueProvider("sizes");
    // sizes is paginated: the token from the first page fetches the second, which ends the paging.
    Page<ProvidedValue> first = interpreter.executeValueProvider(CONNECTION, sizes, Map.of()).getValue();
    Page<ProvidedValue> next =
        interpreter.executeValueProviderNextPage(CONNECTION, sizes, first.getNextPage().orElseThrow()).getValue();
    assertThat(first.getItems(), contains(new ProvidedValue("s", "Small", null)));
    assertThat(next.getItems(), contains(new ProvidedValue("l", "Larger than Small", null)));
    assertThat(next.getNextPage(), is(Optional.empty()));
  }

  @Test
  void executeMetadataProvider() {
    // The name parameter selects the Order type, and the result is an object type whose fields
    // keep their declared order.
    ObjectType type = (ObjectType) interpreter.executeMetadataProvider(CONNECTION, SHOP.getMetadataProvider("order"),
        Map.of("name", "Order")).getValue();
    assertThat(keys(type), is(List.of("id", "shipTo")));
    // The field's own annotation survives the simplification of the type.
    assertThat(MetadataUtils.getLabel(type.getProperties()[0]), is(Optional.of("Order number")));
    // The nested shipTo field is itself an object type, with three fields in order.
    assertThat(keys((ObjectType) type.getProperties()[1].getValue()), is(List.of("street", "city", "zip")));
  }

  /**
   * Returns the key names of an object type's properties, in declaration order.
   */
  private static List<String> keys(ObjectType type) {
    return Arrays.stream(type.getProperties()).map(KeyValuePairType::getKeyName).toList();
  }

  /**
   * With base64 on, the watermark is a String written by RuntimeNatives.serializeObject and is
   * read back into its value; otherwise it is returned as it is.
   */
  private static Object read(Serializable watermark, boolean base64) {
    return base64 ? RuntimeNatives.deserializeObject((String) watermark) : watermark;
  }
}
