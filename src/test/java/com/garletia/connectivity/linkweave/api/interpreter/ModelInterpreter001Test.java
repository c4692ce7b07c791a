/*
 * Drives ModelInterpreter end to end against one connector model loaded from DataWeave modules. It
 * covers connection testing, connection extensions, operations (success, custom errors, unchecked
 * errors, thrown exceptions), offset/limit pagination, polling triggers with watermarks, value
 * providers and metadata providers. One static scripting engine backs the model loader, most
 * interpreters built here and the deserializeObject helper, while CONNECTOR_MODEL and
 * connectionInfo are shared by every test. Paginated tests follow a fixed call order: the first
 * call yields a page whose next-page map or NextData is handed unchanged to the matching NextPage
 * method, repeating until an empty page without a next page comes back.
 */
package com.garletia.connectivity.linkweave.api.interpreter;

import static com.garletia.connectivity.linkweave.api.model.matchers.ObjectFieldMatcher.fieldLike;
import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.notNullValue;
import static org.hamcrest.Matchers.sameInstance;
import static org.hamcrest.core.IsInstanceOf.instanceOf;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.contains;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.garletia.connectivity.linkweave.api.model.BaseExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.Model;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionValidationResult;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;
import com.garletia.connectivity.linkweave.api.model.operation.ResultError;
import com.garletia.connectivity.linkweave.api.model.provider.MetadataProviderModel;
import com.garletia.connectivity.linkweave.api.model.provider.ProvidedValue;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;
import com.garletia.connectivity.linkweave.api.model.trigger.NextData;
import com.garletia.connectivity.linkweave.api.model.trigger.NextPoll;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerItem;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerPage;
import com.garletia.connectivity.linkweave.connector.TestConnectorModel;
import com.garletia.connectivity.linkweave.connector.TestConnectorModelLoaderFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;

import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.LiteralMetadataValue;
import org.mule.weave.v2.api.tooling.ts.NumberType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.model.service.LoggingService;
import org.mule.weave.v2.parser.phase.CompilationException;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

/**
 * Tests run on a fresh instance per method under JUnit's default lifecycle, so the instance fields
 * are rebuilt each time while the static model and connection map are built once for the whole
 * class.
 */
class ModelInterpreter001Test {

  /**
   * Shared engine used by the model loader, the per-test interpreter, the parameterized trigger
   * test's interpreter and deserializeObject; only the logging test builds its own engine.
   */
  private final static DWScriptingEngine dataWeaveEngine = DWScriptingEngine.builder().build();
  /**
   * Builds TestConnectorModel instances from DataWeave modules through the factory's builder; the
   * third argument is passed through as given. Static initializers run in textual order, so this
   * must stay below dataWeaveEngine and above CONNECTOR_MODEL.
   */
  private static final LanguageModelLoader<TestConnectorModel, TestConnectorModel.Builder> modelLoader =
      new LanguageModelLoader<>(dataWeaveEngine, new TestConnectorModelLoaderFactory().create(),
                                "Metadata::TestConnector");
  /**
   * Expected fragment of the engine's error log for the unresolvable reference used in
   * unhandledExceptionIsLoggedAsError; it is matched as a substring, so changing that model
   * reference means changing this text too.
   */
  public static final String DATAWEAVE_EXECUTION_FAILURE_MESSAGE =
      "Dataweave execution failed: org.mule.weave.v2.parser.phase.CompilationException: Unable to resolve reference of: `modelReferenceThat::doesNotExist`";
  /**
   * Turns on base64 encoding of trigger state, which is why trigger watermarks from
   * this.modelInterpreter are run through deserializeObject before comparison; deserializeObject
   * also builds its DataWeaveCall from this config.
   */
  private final ModelInterpreterConfig modelInterpreterConfig =
      new ModelInterpreterConfig.Builder().base64EncodeTriggerState(true).build();
  protected final ModelInterpreter modelInterpreter = new ModelInterpreter(dataWeaveEngine, modelInterpreterConfig);

  /**
   * Loaded once during class initialization; every test reads connection providers, operations,
   * triggers and providers from it by name or index, so a missing name fails at lookup rather than
   * in the interpreter.
   */
  private static final TestConnectorModel CONNECTOR_MODEL =
      modelLoader.loadModule("test001::Connector");
  /**
   * A mutable HashMap shared by all tests; no test may modify it, or later tests would see the
   * changed connection values.
   */
  private static final Map<String, Object> connectionInfo = createConnectionInfo();

  /**
   * Supplies the base URI, user and pass keys that the connection provider reads;
   * resolveConnectionExtensions expects the user value to reappear inside the extension header.
   */
  private static Map<String, Object> createConnectionInfo() {
    Map<String, Object> connectionInfo = new HashMap<>();
    connectionInfo.put("baseUri", "http://api.acme.com/v1");
    connectionInfo.put("user", "jdoe");
    connectionInfo.put("pass", "secret");
    return connectionInfo;
  }

  @Test
  void testConnection() {
    TestConnectionModel testConnectionModel = CONNECTOR_MODEL.getTestConnection();
    // Index 0 is the only provider any test uses; reordering providers in the model changes what
    // every test exercises.
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);

    // The legacy overload takes the provider model and the raw connection map separately and
    // returns a result whose isValid flag is checked.
    ConnectionValidationResult result =
        this.modelInterpreter.testConnection(testConnectionModel, connectionProviderModel, connectionInfo);

    assertThat(result, is(notNullValue()));
    assertThat(result.isValid(), equalTo(true));

    // A raw anonymous Connection wrapped around an anonymous Model with an empty map, i.e. a
    // connection not built from a ConnectionProviderModel via Connection.of.
    Connection otherConnectionClass = new Connection<Model>(new Model("module::x") {}, Map.of()) {};

    // For this null test-connection model combined with the foreign connection, the interpreter is
    // expected to reject the call with IllegalArgumentException instead of returning a result.
    assertThrows(IllegalArgumentException.class,
                 () -> this.modelInterpreter.testConnection((TestConnectionModel) null, otherConnectionClass));

  }

  @Test
  void resolveConnectionExtensions() {
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);

    // Each returned map describes one extension with name, value and in keys; the test reads only
    // the first entry.
    List<Map<?, ?>> result =
        this.modelInterpreter.executeResolveConnectionExtensions(connectionProviderModel, connectionInfo);

    assertThat(result.get(0).get("name"), equalTo("Customauthheader"));
    // The value joins a fixed part with "user:" and the user from connectionInfo, proving the
    // extension script sees the connection values.
    assertThat(result.get(0).get("value"), equalTo("myValue,user:jdoe"));
    assertThat(result.get(0).get("in"), equalTo("header"));
  }

  @Test
  void executesOperation() {
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    OperationModel operationModel = CONNECTOR_MODEL.getOperation("updateAccountById");

    // With the legacy overload the success value is a plain Map with contentType, status, headers
    // and body; the id "123" takes the connector's success path.
    OperationResult<Object> operationResult =
        this.modelInterpreter.executeOperation(connectionProviderModel, connectionInfo, operationModel,
                                               createUpdateAccountParams("123"));

    assertThat(operationResult, not(nullValue()));
    assertThat(operationResult.isSuccess(), is(Boolean.TRUE));

    Map updateAccountResult = (Map) operationResult.getValue();
    assertThat(updateAccountResult.get("contentType"), equalTo("application/json"));
    assertThat(updateAccountResult.get("status"), equalTo(200));
    assertThat(updateAccountResult.get("headers"), instanceOf(Map.class));
    assertThat(updateAccountResult.get("body"), instanceOf(Map.class));
    assertAccount((Map) updateAccountResult.get("body"), "123", "ACME", "support@acme.com");
  }

  @Test
  void executesOperationUsingNewAPI() throws IOException {
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    OperationModel operationModel = CONNECTOR_MODEL.getOperation("updateAccountById");

    // The Connection.of overload returns Result types, so the value is a Content that owns the raw
    // body and is closed by try-with-resources.
    OperationResult<? extends Result> operationResult =
        this.modelInterpreter.executeOperation(Connection.of(connectionProviderModel, connectionInfo),
                                               operationModel,
                                               createUpdateAccountParams("123"));

    assertThat(operationResult, not(nullValue()));
    assertThat(operationResult.isSuccess(), is(Boolean.TRUE));

    try (Content updateAccountContent = (Content) operationResult.getValue()) {
      Map updateAccountResult = (Map) updateAccountContent.get();

      assertThat(updateAccountResult.get("contentType"), equalTo("application/json"));
      assertThat(updateAccountResult.get("status"), equalTo(200));
      assertThat(updateAccountResult.get("headers"), instanceOf(Map.class));
      assertThat(updateAccountResult.get("body"), instanceOf(Map.class));
      assertAccount((Map) updateAccountResult.get("body"), "123", "ACME", "support@acme.com");

      // raw() returns the body bytes as received, compact JSON without spaces, alongside the
      // parsed map from get(); orElseThrow fails the test if no raw body was kept.
      String updateAccountRaw =
          new String(updateAccountContent.raw().orElseThrow().readAllBytes(), StandardCharsets.UTF_8);
      assertThat(updateAccountRaw,
                 equalTo("{\"id\":\"123\",\"name\":\"ACME\",\"email\":\"support@acme.com\"}"));
      // The raw content type keeps the charset parameter, while the parsed map's contentType does
      // not.
      assertThat(updateAccountContent.rawContentType(), equalTo(Optional.of("application/json; charset=utf-8")));
      // Optional.of(Map) is compared with map equality, so any extra transport key, header or
      // cookie would fail this check.
      assertThat(updateAccountContent.getTransportAttributes(),
                 equalTo(Optional.of(Map.of("kind",
                                            "http",
                                            "statusCode", 200,
                                            "headers", Map.of(),
                                            "cookies", Map.of()))));
    }
  }

  @Test
  void executesOperationWithCustomError() {
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    OperationModel operationModel = CONNECTOR_MODEL.getOperation("updateAccountById");

    // accountId "-1" drives the connector's custom error branch, which yields a failed result
    // rather than an exception.
    OperationResult<Object> operationResult =
        this.modelInterpreter.executeOperation(connectionProviderModel, connectionInfo, operationModel,
                                               createUpdateAccountParams("-1"));

    assertThat(operationResult, not(nullValue()));
    assertThat(operationResult.isSuccess(), is(Boolean.FALSE));

    // The custom error still exposes a Content view, but unlike the 404 case it carries no raw
    // body and no raw content type.
    Content updateAccountContent = operationResult.getErrorValue().asContent().get();

    Object updateAccountResultFromContent = updateAccountContent.get();

    assertTrue(updateAccountContent.raw().isEmpty());
    assertTrue(updateAccountContent.rawContentType().isEmpty());

    // Custom errors have no cause, whereas unchecked errors below always wrap one.
    assertThat(operationResult.getErrorValue().getCause(), equalTo(Optional.empty()));
    Map updateAccountResult = (Map) operationResult.getErrorValue().getValue();
    // The error's getValue and its Content's get() must yield equal maps, so both views stay
    // consistent.
    assertThat(updateAccountResult, equalTo(updateAccountResultFromContent));
    assertThat(updateAccountResult.get("contentType"), equalTo("application/json"));
    assertThat(updateAccountResult.get("status"), equalTo(400));
    assertThat(updateAccountResult.get("headers"), instanceOf(Map.class));
    assertThat(updateAccountResult.get("body"), instanceOf(Map.class));

    Map body = (Map) updateAccountResult.get("body");
    assertThat(body.size(), equalTo(2));
    assertThat(body.get("error"), equalTo("invalidAccountId"));
    assertThat(body.get("detail"), equalTo("accountId cannot be a negative value"));
  }

  @Test
  void executesOperationWithNoErrorMessage() throws IOException {
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    OperationModel operationModel = CONNECTOR_MODEL.getOperation("updateAccountById");

    OperationResult<Object> operationResult =
        this.modelInterpreter.executeOperation(connectionProviderModel, connectionInfo, operationModel,
                                               createUpdateAccountParams("999"));

    assertThat(operationResult, not(nullValue()));
    assertThat(operationResult.isSuccess(), is(Boolean.FALSE));
    assertThat(operationResult.getErrorValue().getCause(), equalTo(Optional.empty()));

    Object updateAccountResultFromContent;
    // Unlike the custom error, this error Content keeps the raw bytes "{}" and transport
    // attributes with status 404.
    try (Content updateAccountContent = operationResult.getErrorValue().asContent().orElseThrow()) {
      updateAccountResultFromContent = updateAccountContent.get();

      String updateAccountResultRaw =
          new String(updateAccountContent.raw().orElseThrow().readAllBytes(), StandardCharsets.UTF_8);
      assertThat(updateAccountResultRaw, equalTo("{}"));
      assertThat(updateAccountContent.rawContentType(), equalTo(Optional.of("application/json; charset=utf-8")));
      assertThat(updateAccountContent.getTransportAttributes(),
                 equalTo(Optional.of(Map.of("kind",
                                            "http",
                                            "statusCode", 404,
                                            "headers", Map.of(),
                                            "cookies", Map.of()))));
    }

    Map updateAccountResult = (Map) operationResult.getErrorValue().getValue();
    assertThat(updateAccountResult, equalTo(updateAccountResultFromContent));
    assertThat(updateAccountResult.get("contentType"), equalTo("application/json"));
    assertThat(updateAccountResult.get("status"), equalTo(404));
    // The parsed error map also carries statusText, which the success and custom-error maps are
    // not checked for.
    assertThat(updateAccountResult.get("statusText"), equalTo("Not Found"));
    assertThat(updateAccountResult.get("headers"), instanceOf(Map.class));
    assertThat(updateAccountResult.get("body"), instanceOf(Map.class));

    Map body = (Map) updateAccountResult.get("body");
    assertThat(body.size(), equalTo(0));
  }

  @Test
  void executesOperationWithUncheckedUnexpectedError() {
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    // The reason parameter selects the failure path inside the testFailures operation; the tests
    // below cover one reason each.
    OperationModel operationModel = CONNECTOR_MODEL.getOperation("testFailures");

    OperationResult<Object> operationResult =
        this.modelInterpreter.executeOperation(connectionProviderModel, connectionInfo, operationModel,
                                               Map.of("reason", "another-one"));

    assertThat(operationResult, not(nullValue()));
    assertThat(operationResult.isSuccess(), is(Boolean.FALSE));
    // Mapping traced by these tests: reason "another-one" gives category __UNEXPECTED and cause
    // kind "unexpected"; the value map holds "unexpected", not the input string.
    assertUncheckedErrorValue(operationResult.getErrorValue(), "__UNEXPECTED", "unexpected",
                              "unexpected", "unexpected-category");
  }

  @Test
  void executesOperationWithUncheckedDefaultError() {
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    OperationModel operationModel = CONNECTOR_MODEL.getOperation("testFailures");

    OperationResult<Object> operationResult =
        this.modelInterpreter.executeOperation(connectionProviderModel, connectionInfo, operationModel,
                                               Map.of("reason", "default"));

    assertThat(operationResult, not(nullValue()));
    assertThat(operationResult.isSuccess(), is(Boolean.FALSE));
    // Reason "default" maps to category __HTTP_DEFAULT with cause kind "default" and cause
    // category "default-category".
    assertUncheckedErrorValue(operationResult.getErrorValue(), "__HTTP_DEFAULT", "default",
                              "default", "default-category");
  }

  @Test
  void executesOperationWithUncheckedDefault4XXError() {
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    OperationModel operationModel = CONNECTOR_MODEL.getOperation("testFailures");

    OperationResult<Object> operationResult =
        this.modelInterpreter.executeOperation(connectionProviderModel, connectionInfo, operationModel,
                                               Map.of("reason", "4xx"));

    assertThat(operationResult, not(nullValue()));
    assertThat(operationResult.isSuccess(), is(Boolean.FALSE));
    // The cause kind is upper case "4XX" while the reason stays lower case "4xx".
    assertUncheckedErrorValue(operationResult.getErrorValue(), "__HTTP_4XX", "4xx",
                              "4XX", "4xx-category");
  }

  @Test
  void executesOperationWithUncheckedDefault5XXError() {
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    OperationModel operationModel = CONNECTOR_MODEL.getOperation("testFailures");

    OperationResult<Object> operationResult =
        this.modelInterpreter.executeOperation(connectionProviderModel, connectionInfo, operationModel,
                                               Map.of("reason", "5xx"));

    assertThat(operationResult, not(nullValue()));
    assertThat(operationResult.isSuccess(), is(Boolean.FALSE));
    // Same shape as the 4XX case: category __HTTP_5XX, cause kind "5XX", cause category
    // "5xx-category".
    assertUncheckedErrorValue(operationResult.getErrorValue(), "__HTTP_5XX", "5xx",
                              "5XX", "5xx-category");
  }

  @Test
  void executesOperationWithUncheckedErrorAndSerializesResult() throws IOException, ClassNotFoundException {
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    OperationModel operationModel = CONNECTOR_MODEL.getOperation("testFailures");

    OperationResult<Object> operationResult =
        this.modelInterpreter.executeOperation(connectionProviderModel, connectionInfo, operationModel,
                                               Map.of("reason", "another-one"));

    assertThat(operationResult, not(nullValue()));
    assertThat(operationResult.isSuccess(), is(Boolean.FALSE));
    ResultError lazyErrorValue = operationResult.getErrorValue();

    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    ObjectOutputStream objOutStream = new ObjectOutputStream(outStream);
    // The error object is written as returned by the interpreter, before any of its getters are
    // called by the test.
    objOutStream.writeObject(lazyErrorValue);
    objOutStream.flush();
    objOutStream.close();

    ByteArrayInputStream inStream = new ByteArrayInputStream(outStream.toByteArray());
    ObjectInputStream objInStream = new ObjectInputStream(inStream);
    // The copy read back is checked with the same helper, so any field lost in serialization fails
    // here.
    ResultError errorValue = (ResultError) objInStream.readObject();
    objInStream.close();

    assertUncheckedErrorValue(errorValue, "__UNEXPECTED", "unexpected", "unexpected",
                              "unexpected-category");

  }

  /**
   * Every unchecked error is expected to have kind __UNCHECKED, exactly one category, value
   * {reason: reason} and a fixed description; its cause must be a ResultError with the given kind
   * and single category, the same value, no description and no further cause.
   */
  private static void assertUncheckedErrorValue(ResultError errorValue, String category, String reason,
                                                String causeKind, String causeCategory) {
    assertThat(errorValue.getKind(), equalTo("__UNCHECKED"));
    assertThat(errorValue.getCategories(), equalTo(List.of(category)));
    assertThat(errorValue.getValue(), equalTo(Map.of("reason", reason)));
    assertThat(errorValue.getDescription(), equalTo(Optional.of("An unchecked error occurred. Check the `cause` field for more details")));

    // assertDoesNotThrow covers both a missing cause (orElseThrow) and a cause of another type
    // (the cast).
    ResultError cause = assertDoesNotThrow(() -> (ResultError) errorValue.getCause().orElseThrow());
    assertThat(cause.getKind(), equalTo(causeKind));
    assertThat(cause.getCategories(), equalTo(List.of(causeCategory)));
    assertThat(cause.getValue(), equalTo(Map.of("reason", reason)));
    assertThat(cause.getDescription(), equalTo(Optional.empty()));
    assertThat(cause.getCause(), equalTo(Optional.empty()));
  }

  @Test
  void executesOperationWithException() {
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    OperationModel operationModel = CONNECTOR_MODEL.getOperation("testFailures");


    // Reason "exception" makes the connector fail outright, and the interpreter throws
    // ConnectorExecutionException instead of returning a failed result.
    ConnectorExecutionException e = assertThrows(ConnectorExecutionException.class, () -> {
      this.modelInterpreter.executeOperation(connectionProviderModel, connectionInfo, operationModel,
                                             Map.of("reason", "exception"));
    });

    // The message embeds the operation name and the underlying message; the exception's cause and
    // getExecutionException must be the same object.
    assertThat(e.getMessage(), is("Connector failed when executing operation 'testFailures': Exception message"));
    assertThat(e.getCause(), is(sameInstance(e.getExecutionException())));
  }

  @Test
  void executesPaginatedOperation() throws IOException {
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    OperationModel operationModel = CONNECTOR_MODEL.getOperation("getAccounts");

    // First page requested with offset 0 and limit 2.
    OperationResult<Object> page1 =
        this.modelInterpreter.executeOperation(connectionProviderModel, connectionInfo, operationModel,
                                               createPaginationParams(0, 2));

    assertThat(page1, not(nullValue()));
    assertThat(page1.isSuccess(), is(Boolean.TRUE));

    Map<?, ?> nextPage;
    // Page is closeable and owns the raw item streams, hence try-with-resources.
    try (Page<?> getAccountsResult = (Page<?>) page1.getValue()) {

      // getRawItems yields one Content per item; each is closed as soon as it has been checked.
      Iterator<Content> contentIterator = getAccountsResult.getRawItems().orElseThrow();
      assertThat(contentIterator.hasNext(), is(true));

      try (Content c = contentIterator.next()) {
        assertAccount((Map<?, ?>) c.get(), "1", "One", "one@acme.com");
        assertThat(c.rawContentType(), is(Optional.of("application/json")));
        try (InputStream raw = c.raw().orElseThrow()) {
          // For paged items the raw text keeps the pretty-printed JSON as sent, and the content
          // type has no charset parameter.
          assertThat(new String(raw.readAllBytes(), StandardCharsets.UTF_8), is("""
                                                                                {
                                                                                  "id": "1",
                                                                                  "name": "One",
                                                                                  "email": "one@acme.com"
                                                                                }"""));
        }
      }
      assertThat(contentIterator.hasNext(), is(true));
      try (Content c = contentIterator.next()) {
        assertAccount((Map<?, ?>) c.get(), "2", "Two", "two@acme.com");
      }
      // Only two items were requested, so the iterator is exhausted here.
      assertThat(contentIterator.hasNext(), is(false));

      // next() on the exhausted iterator must throw NoSuchElementException; the print runs only if
      // it wrongly returns a Content.
      assertThrows(NoSuchElementException.class, () -> {
        try (Content c = contentIterator.next()) {
          System.err.println("got: " + c.get());
        }
      });


      // Parsed items are read after the raw iterator was drained and must still hold both
      // accounts.
      assertThat(getAccountsResult.getItems(), instanceOf(List.class));
      List<?> items = getAccountsResult.getItems();
      assertThat(items, hasSize(2));

      assertAccount((Map<?, ?>) items.get(0), "1", "One", "one@acme.com");
      assertAccount((Map<?, ?>) items.get(1), "2", "Two", "two@acme.com");

      // The next-page map is {args: {offset: 2, limit: 2}}, i.e. the previous offset 0 plus limit
      // 2; it is passed unchanged to the next call.
      nextPage = (Map<?, ?>) getAccountsResult.getNextPage().orElseThrow();
      assertNextPage(nextPage, 2, 2);
    }

    // Uses the next-page map instead of the original params; the Result value is read via asPage.
    OperationResult<? extends Result> page2 =
        this.modelInterpreter.executeOperationNextPage(connectionProviderModel, connectionInfo, operationModel,
                                                       nextPage);

    assertThat(page2, not(nullValue()));
    assertThat(page2.isSuccess(), is(Boolean.TRUE));

    try (Page<?> getAccountsResult = page2.getValue().asPage()) {
      assertThat(getAccountsResult.getItems(), instanceOf(List.class));
      List<?> items = getAccountsResult.getItems();
      assertThat(items, hasSize(2));

      assertAccount((Map<?, ?>) items.get(0), "3", "Three", "three@acme.com");
      assertAccount((Map<?, ?>) items.get(1), "4", "Four", "four@acme.com");

      nextPage = (Map<?, ?>) getAccountsResult.getNextPage().orElseThrow();
      // Second step of the trace: offset 2 plus limit 2 gives offset 4 with limit 2.
      assertNextPage(nextPage, 4, 2);
    }

    OperationResult<? extends Result> page3 =
        this.modelInterpreter.executeOperationNextPage(connectionProviderModel, connectionInfo, operationModel,
                                                       nextPage);

    // The third call returns successfully even though there are no more accounts.
    assertThat(page3.getValue(), not(nullValue()));
    assertThat(page3.isSuccess(), is(Boolean.TRUE));

    try (Page<?> getAccountsResult = page3.getValue().asPage()) {
      // An empty item list together with an empty next page is what tells a caller to stop paging.
      assertThat(getAccountsResult.getItems(), hasSize(0));
      assertThat(getAccountsResult.getNextPage(), is(Optional.empty()));
    }
  }

  @Test
  void executesTrigger() throws IOException {
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    TriggerModel triggerModel = CONNECTOR_MODEL.getTrigger("getUsersTrigger");

    Map<Object, Object> triggerParams = new HashMap<>();
    // The trigger reads its starting point from the "since" parameter; that value reappears later
    // as the latest watermark.
    triggerParams.put("since", 20200101);

    // The initial watermark is computed from the trigger params before the first poll and handed
    // to executeTrigger; with base64 on it comes back encoded.
    Serializable initialWatermark =
        this.modelInterpreter.getInitialWatermark(connectionProviderModel, connectionInfo,
                                                  triggerModel, triggerParams);
    OperationResult<TriggerPage<? extends TriggerItem>> triggerResult =
        this.modelInterpreter.executeTrigger(connectionProviderModel, connectionInfo, triggerModel,
                                             initialWatermark, triggerParams);

    assertThat(triggerResult, not(nullValue()));
    assertThat(triggerResult.isSuccess(), is(Boolean.TRUE));

    try (TriggerPage<?> triggerPage = triggerResult.getValue()) {
      List<? extends TriggerItem> items = triggerPage.getItems();
      // Arguments are id, name, email, created_at, expected watermark, expected identity and
      // whether to decode; each item's watermark equals its created_at and its identity is the id
      // as a string.
      assertUser(items.get(0), 1, "pepe", "p@sales.com", 20200102, 20200102, "1", true);
      assertUser(items.get(1), 2, "pepito", "pe@sales.com", 20200105, 20200105, "2", true);
      assertUser(items.get(2), 3, "pepillo", "pep@sales.com", 20210517, 20210517, "3", true);

      // Ensure the raw content exist.
      try (Content content = items.get(0).getContent().orElseThrow()) {
        // Items are checked both through the parsed Content and the raw pretty-printed JSON bytes.
        assertUserItemValue((Map<?, ?>) content.get(), "pepe", "p@sales.com", 20200102, 1);
        assertThat(new String(content.raw().orElseThrow().readAllBytes(), StandardCharsets.UTF_8),
                   is("""
                      {
                        "id": 1,
                        "name": "pepe",
                        "email": "p@sales.com",
                        "created_at": 20200102
                      }"""));
      }

      // Both NextPoll watermarks are encoded because this interpreter's config has base64 turned
      // on.
      Object greatestWatermarkObject = deserializeObject(triggerPage.getNextPoll().getGreatestWatermark());
      Object latestWatermarkObject = deserializeObject(triggerPage.getNextPoll().getLatestWatermark());

      // The greatest watermark equals the largest item watermark of the page, while the latest
      // watermark stays at the "since" value passed in.
      assertThat(greatestWatermarkObject, equalTo(20210517));
      assertThat(latestWatermarkObject, equalTo(20200101));

      // The comparator is called directly with encoded watermark strings; for this argument order
      // the test pins the result at -1.
      assertThat(this.modelInterpreter.executeTriggerCompareWatermark(triggerModel, "Mw==", "Mg=="), is(-1));
    }
  }


  /**
   * Runs once with base64 encoding of trigger state on and once off, each time with its own
   * interpreter over the shared engine.
   */
  @ParameterizedTest(name = "base64encode: {0}")
  @ValueSource(booleans = {true, false})
  void executesPaginatedTrigger(boolean base64EncodeTriggerState) {
    ModelInterpreterConfig modelInterpreterConfig =
        new ModelInterpreterConfig.Builder().base64EncodeTriggerState(base64EncodeTriggerState).build();
    ModelInterpreter modelInterpreter = new ModelInterpreter(dataWeaveEngine, modelInterpreterConfig);

    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    TriggerModel triggerModel = CONNECTOR_MODEL.getTrigger("getUsersTriggerPaginated");

    Map<Object, Object> triggerParams = new HashMap<>();
    triggerParams.put("startDate", 20200101);

    Serializable initialWatermark =
        modelInterpreter.getInitialWatermark(connectionProviderModel, connectionInfo,
                                             triggerModel, triggerParams);
    OperationResult<TriggerPage<? extends TriggerItem>> triggerResult =
        modelInterpreter.executeTrigger(connectionProviderModel, connectionInfo,
                                        triggerModel, initialWatermark, triggerParams);

    assertThat(triggerResult, not(nullValue()));
    assertThat(triggerResult.isSuccess(), is(Boolean.TRUE));

    NextData<?> nextData;
    try (TriggerPage<?> p = triggerResult.getValue()) {
      assertUser(p.getItems().get(0), 1, "pepe", "p@sales.com", 20200102, 20200102, "1", base64EncodeTriggerState);
      assertUser(p.getItems().get(1), 2, "pepito", "pe@sales.com", 20200105, 20200105, "2", base64EncodeTriggerState);
      assertUser(p.getItems().get(2), 3, "pepillo", "pep@sales.com", 20210517, 20210517, "3", base64EncodeTriggerState);

      Serializable greatestWatermark = p.getNextPoll().getGreatestWatermark();
      Serializable latestWatermark = p.getNextPoll().getLatestWatermark();

      // Watermarks are decoded only when encoding is on; otherwise they are compared as the
      // integers the trigger produced.
      Object greatestWatermarkObject =
          base64EncodeTriggerState ? deserializeObject(greatestWatermark) : greatestWatermark;
      Object latestWatermarkObject =
          base64EncodeTriggerState ? deserializeObject(latestWatermark) : latestWatermark;

      assertThat(greatestWatermarkObject, equalTo(20210517));
      assertThat(latestWatermarkObject, equalTo(20200101));

      // NextData carries the poll state and the next page; it is the only input the next-page call
      // receives besides the connection and model.
      nextData = p.getNextData();
    }

    // Across pages the latest watermark stays at the start value while the greatest watermark
    // advances to the maximum seen so far.
    OperationResult<? extends TriggerPage<? extends TriggerItem>> triggerSecondPageResult =
        modelInterpreter.executeTriggerNextPage(connectionProviderModel, connectionInfo,
                                                triggerModel, nextData);

    assertThat(triggerSecondPageResult, not(nullValue()));
    assertThat(triggerSecondPageResult.isSuccess(), is(Boolean.TRUE));

    try (TriggerPage<? extends TriggerItem> p = triggerSecondPageResult.getValue()) {
      assertUser(p.getItems().get(0), 4, "juan", "j@sales.com", 20210519, 20210519, "4", base64EncodeTriggerState);
      assertUser(p.getItems().get(1), 5, "perez", "perez@sales.com", 20211111, 20211111, "5", base64EncodeTriggerState);
      assertUser(p.getItems().get(2), 6, "jose", "jose@sales.com", 20230609, 20230609, "6", base64EncodeTriggerState);

      Serializable greatestWatermark = p.getNextPoll().getGreatestWatermark();
      Serializable latestWatermark = p.getNextPoll().getLatestWatermark();

      Object greatestWatermarkObject =
          base64EncodeTriggerState ? deserializeObject(greatestWatermark) : greatestWatermark;
      Object latestWatermarkObject =
          base64EncodeTriggerState ? deserializeObject(latestWatermark) : latestWatermark;

      assertThat(greatestWatermarkObject, equalTo(20230609));
      assertThat(latestWatermarkObject, equalTo(20200101));

      nextData = p.getNextData();
    }

    OperationResult<? extends TriggerPage<? extends TriggerItem>> triggerThirdPageResult =
        modelInterpreter.executeTriggerNextPage(connectionProviderModel, connectionInfo,
                                                triggerModel, nextData);

    assertThat(triggerThirdPageResult, not(nullValue()));
    assertThat(triggerThirdPageResult.isSuccess(), is(Boolean.TRUE));
    try (TriggerPage<? extends TriggerItem> p = triggerThirdPageResult.getValue()) {
      // The third page is empty, yet the greatest watermark keeps the value from page two rather
      // than resetting.
      assertThat(p.getItems().size(), is(0));
      Serializable greatestWatermark = p.getNextPoll().getGreatestWatermark();
      Serializable latestWatermark = p.getNextPoll().getLatestWatermark();

      Object greatestWatermarkObject =
          base64EncodeTriggerState ? deserializeObject(greatestWatermark) : greatestWatermark;
      Object latestWatermarkObject =
          base64EncodeTriggerState ? deserializeObject(latestWatermark) : latestWatermark;

      assertThat(greatestWatermarkObject, equalTo(20230609));
      assertThat(latestWatermarkObject, equalTo(20200101));

      // An absent next page in NextData ends the pagination.
      assertThat(p.getNextData().getNextPage().isPresent(), equalTo(false));
    }
  }

  @Test
  void executesPaginatedTriggerStartedByOperationRequest() {

    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    // The trigger params are empty here, yet the latest watermark below still decodes to the same
    // start value as in the other tests, so it cannot come from the params.
    TriggerModel triggerModel = CONNECTOR_MODEL.getTrigger("getUsersTriggerPaginatedNoStartDate");

    Map<Object, Object> triggerParams = new HashMap<>();

    Serializable initialWatermark =
        this.modelInterpreter.getInitialWatermark(connectionProviderModel, connectionInfo,
                                                  triggerModel, triggerParams);
    OperationResult<TriggerPage<? extends TriggerItem>> triggerResult =
        this.modelInterpreter.executeTrigger(connectionProviderModel, connectionInfo,
                                             triggerModel, initialWatermark, triggerParams);

    assertThat(triggerResult, not(nullValue()));
    assertThat(triggerResult.isSuccess(), is(Boolean.TRUE));

    NextData<?> nextData;
    try (TriggerPage<?> page = triggerResult.getValue()) {
      List<? extends TriggerItem> items = page.getItems();
      assertUser(items.get(0), 1, "pepe", "p@sales.com", 20200102, 20200102, "1", true);
      assertUser(items.get(1), 2, "pepito", "pe@sales.com", 20200105, 20200105, "2", true);
      assertUser(items.get(2), 3, "pepillo", "pep@sales.com", 20210517, 20210517, "3", true);

      Object greatestWatermarkObject = deserializeObject(page.getNextPoll().getGreatestWatermark());
      Object latestWatermarkObject = deserializeObject(page.getNextPoll().getLatestWatermark());

      assertThat(greatestWatermarkObject, equalTo(20210517));
      assertThat(latestWatermarkObject, equalTo(20200101));

      nextData = page.getNextData();
    }

    OperationResult<? extends TriggerPage<? extends TriggerItem>> triggerSecondPageResult =
        this.modelInterpreter.executeTriggerNextPage(connectionProviderModel, connectionInfo,
                                                     triggerModel, nextData);

    assertThat(triggerSecondPageResult, not(nullValue()));
    assertThat(triggerSecondPageResult.isSuccess(), is(Boolean.TRUE));

    try (TriggerPage<? extends TriggerItem> page = triggerSecondPageResult.getValue()) {
      assertUser(page.getItems().get(0), 4, "juan", "j@sales.com", 20210519, 20210519, "4", true);
      assertUser(page.getItems().get(1), 5, "perez", "perez@sales.com", 20211111, 20211111, "5", true);
      assertUser(page.getItems().get(2), 6, "jose", "jose@sales.com", 20230609, 20230609, "6", true);

      Object greatestWatermarkObject = deserializeObject(page.getNextPoll().getGreatestWatermark());
      Object latestWatermarkObject = deserializeObject(page.getNextPoll().getLatestWatermark());

      assertThat(greatestWatermarkObject, equalTo(20230609));
      assertThat(latestWatermarkObject, equalTo(20200101));
    }
  }

  @Test
  void serializationNullsTriggerTest() {
    // A next page started from empty watermarks keeps the latest watermark null
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    TriggerModel triggerModel = CONNECTOR_MODEL.getTrigger("getUsersTriggerPaginatedNoStartDate");

    // No first poll is made; NextData is built by hand with both watermarks null and an
    // already-encoded page state string, as used when base64 encoding is on.
    OperationResult<? extends TriggerPage<? extends TriggerItem>> triggerSecondPageResult =
        this.modelInterpreter.executeTriggerNextPage(connectionProviderModel, connectionInfo,
                                                     triggerModel, new NextData<>(new NextPoll(null, null),
                                                                                  "bnVsbA=="));

    try (TriggerPage<? extends TriggerItem> page = triggerSecondPageResult.getValue()) {
      assertThat(page.getNextPoll().getLatestWatermark(), equalTo(null));
    }
  }

  @Test
  void executesValueProvider() {
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    ValueProviderModel valueProvider = CONNECTOR_MODEL.getValueProvider("accountsValueProvider");

    // The value-provider result is a Page of ProvidedValue built from offset 0 and limit 2; this
    // page is not closed by the test.
    OperationResult<Page<ProvidedValue>> executionResult =
        this.modelInterpreter.executeValueProvider(connectionProviderModel, connectionInfo,
                                                   valueProvider, createPaginationParams(0, 2));

    assertThat(executionResult, not(nullValue()));
    assertThat(executionResult.isSuccess(), is(Boolean.TRUE));

    List<ProvidedValue> items = executionResult.getValue().getItems();
    assertThat(items.size(), equalTo(2));

    // Each provided value is checked for its value, the account id, and its label, the account
    // name.
    assertProvidedValue(items.get(0), "1", "One");
    assertProvidedValue(items.get(1), "2", "Two");
  }

  @Test
  void executesValueProviderError() {
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    ValueProviderModel valueProvider = CONNECTOR_MODEL.getValueProvider("accountsValueProvider");

    OperationResult<Page<ProvidedValue>> executionResult =
        this.modelInterpreter.executeValueProvider(connectionProviderModel, connectionInfo,
                                                   valueProvider, createPaginationParams(-1, 2));

    assertThat(executionResult, not(nullValue()));
    assertThat(executionResult.isSuccess(), is(Boolean.FALSE));

    // The failure has no cause, and its value is the HTTP response map with statusText "Bad
    // Request" and an empty body.
    assertThat(executionResult.getErrorValue().getCause(), equalTo(Optional.empty()));
    Map accountsResult = (Map) executionResult.getErrorValue().getValue();
    assertThat(accountsResult.get("contentType"), equalTo("application/json"));
    assertThat(accountsResult.get("status"), equalTo(400));
    assertThat(accountsResult.get("statusText"), equalTo("Bad Request"));
    assertThat(accountsResult.get("headers"), instanceOf(Map.class));
    assertThat(accountsResult.get("body"), instanceOf(Map.class));

    Map body = (Map) accountsResult.get("body");
    assertThat(body.size(), equalTo(0));
  }

  @Test
  void executesMetadataProvider() {
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    MetadataProviderModel provider = CONNECTOR_MODEL.getMetadataProvider("metadataProvider");

    HashMap<Object, Object> params = new HashMap<>();
    // objectType selects which type the metadata provider returns.
    params.put("objectType", "Account");

    OperationResult<DWType> executionResult =
        this.modelInterpreter.executeMetadataProvider(connectionProviderModel, connectionInfo, provider, params);

    assertThat(executionResult, not(nullValue()));
    assertThat(executionResult.isSuccess(), is(Boolean.TRUE));
    DWType metadataType = executionResult.getValue();
    // Reads the typeId type metadata; Optional.get fails the test if the metadata is missing.
    assertThat(((LiteralMetadataValue) metadataType.getTypeMetadata("typeId").get().getValue()).getValue(), is("Account"));
    assertThat(metadataType, not(nullValue()));
    assertThat(metadataType, instanceOf(ObjectType.class));
    // getProperties returns an array, wrapped in a List so containsInAnyOrder can match fields
    // regardless of order; fieldLike checks name, type class and the given flag.
    assertThat(List.of(((ObjectType) metadataType).getProperties()),
               containsInAnyOrder(
                                  fieldLike("accountId", NumberType.class, true),
                                  fieldLike("description", StringType.class, true)));

    params = new HashMap<>();
    params.put("objectType", "Order");

    executionResult =
        this.modelInterpreter.executeMetadataProvider(connectionProviderModel, connectionInfo, provider, params);

    assertThat(executionResult, not(nullValue()));
    assertThat(executionResult.isSuccess(), is(Boolean.TRUE));
    metadataType = executionResult.getValue();
    assertThat(((LiteralMetadataValue) metadataType.getTypeMetadata("typeId").get().getValue()).getValue(), is("Order"));
    assertThat(metadataType, not(nullValue()));
    assertThat(metadataType, instanceOf(ObjectType.class));
    List<KeyValuePairType> fields = List.of(((ObjectType) metadataType).getProperties());
    // For Order the description field carries the flag false, while Account's carries true.
    assertThat(fields,
               containsInAnyOrder(
                                  fieldLike("orderId", StringType.class, true),
                                  fieldLike("description", StringType.class, false)));
    // "OrderExtended" makes the provider throw a RuntimeException for the duplicate field instead
    // of returning a failed result.
    RuntimeException exception = assertThrows(RuntimeException.class, () -> {
      this.modelInterpreter.executeMetadataProvider(connectionProviderModel, connectionInfo, provider,
                                                    Map.of("objectType", "OrderExtended"));
    });

    assertThat(exception.getMessage(), equalTo("Field products already exists"));
  }

  @Test
  void executesMetadataProviderError() {
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    MetadataProviderModel provider = CONNECTOR_MODEL.getMetadataProvider("metadataProvider");

    Map<String, String> params = new HashMap<>();
    // "any" makes the provider fail with an empty kind, no categories, no description, no cause
    // and a value map holding errorMessage.
    params.put("objectType", "any");

    OperationResult<DWType> executionResult =
        this.modelInterpreter.executeMetadataProvider(connectionProviderModel, connectionInfo, provider, params);

    assertThat(executionResult, not(nullValue()));
    assertThat(executionResult.isSuccess(), is(Boolean.FALSE));
    ResultError error = executionResult.getErrorValue();
    assertThat(error.getDescription(), equalTo(Optional.empty()));
    assertThat(((Map) error.getValue()).get("errorMessage"), equalTo("error"));
    assertThat(error.getKind(), equalTo(""));
    assertThat(error.getCategories().isEmpty(), is(true));
    assertThat(error.getCause(), equalTo(Optional.empty()));
  }

  @Test
  void executesMetadataProviderWhenExtendedObjectHasNoSchemaResolvesViaTypeReference() {
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    MetadataProviderModel provider = CONNECTOR_MODEL.getMetadataProvider("metadataProvider");

    // "AccountNoSchema" resolves through a type reference to the same Account type, so typeId and
    // fields match the Account case.
    OperationResult<DWType> executionResult =
        this.modelInterpreter.executeMetadataProvider(connectionProviderModel, connectionInfo, provider,
                                                      Map.of("objectType", "AccountNoSchema"));

    assertThat(executionResult, not(nullValue()));
    assertThat(executionResult.isSuccess(), is(Boolean.TRUE));
    DWType metadataType = executionResult.getValue();
    assertThat(((LiteralMetadataValue) metadataType.getTypeMetadata("typeId").get().getValue()).getValue(), is("Account"));
    assertThat(metadataType, instanceOf(ObjectType.class));
    assertThat(List.of(((ObjectType) metadataType).getProperties()),
               containsInAnyOrder(
                                  fieldLike("accountId", NumberType.class, true),
                                  fieldLike("description", StringType.class, true)));
  }

  @Test
  void unhandledExceptionIsLoggedAsError() {
    // A mocked LoggingService is wired into a separate engine so the error log call can be
    // verified.
    LoggingService loggingService = mock(LoggingService.class);
    DWScriptingEngine engine = DWScriptingEngine.builder().withLoggingService(loggingService).build();
    ModelInterpreter modelInterpreter = new ModelInterpreter(engine, new ModelInterpreterConfig.Builder().build());

    // A model whose reference names a module that does not exist, so compiling its script fails.
    BaseExecutableComponentModel<?> model =
        new BaseExecutableComponentModel.ExecutableComponentBuilder()
            .withName("testModel")
            .withModelReference("modelReferenceThat::doesNotExist")
            .build();

    // The CompilationException escapes to the caller unwrapped, unlike connector failures, which
    // are wrapped in ConnectorExecutionException.
    assertThrows(CompilationException.class,
                 () -> modelInterpreter.executeTriggerCompareWatermark(model, 1, 2));

    // The failure must be logged exactly once; Mockito's contains matches the expected text as a
    // substring of the logged message.
    verify(loggingService, times(1)).logError(contains(DATAWEAVE_EXECUTION_FAILURE_MESSAGE));
  }

  @Test
  void executesPaginatedValueProvider() {
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    ValueProviderModel valueProvider = CONNECTOR_MODEL.getValueProvider("accountsPaginatedValueProvider");

    OperationResult<Page<ProvidedValue>> executionResult =
        this.modelInterpreter.executeValueProvider(connectionProviderModel, connectionInfo,
                                                   valueProvider, createPaginationParams(0, 2));

    assertThat(executionResult, not(nullValue()));
    assertThat(executionResult.isSuccess(), is(Boolean.TRUE));

    Page<ProvidedValue> value = executionResult.getValue();
    List<ProvidedValue> items = value.getItems();
    assertProvidedValue(items.get(0), "1", "One");
    assertProvidedValue(items.get(1), "2", "Two");

    Map<?, ?> nextPage = (Map<?, ?>) value.getNextPage().orElseThrow();
    assertNextPage(nextPage, 2, 2);

    // Same offset trace as the paginated operation: offset 0 leads to {offset 2, limit 2}, then to
    // {offset 4, limit 2}, then to an empty page.
    executionResult =
        this.modelInterpreter.executeValueProviderNextPage(connectionProviderModel, connectionInfo,
                                                           valueProvider, nextPage);

    assertThat(executionResult, not(nullValue()));
    assertThat(executionResult.isSuccess(), is(Boolean.TRUE));

    value = executionResult.getValue();
    items = value.getItems();
    assertProvidedValue(items.get(0), "3", "Three");
    assertProvidedValue(items.get(1), "4", "Four");

    nextPage = (Map<?, ?>) value.getNextPage().orElseThrow();
    assertNextPage(nextPage, 4, 2);

    executionResult =
        this.modelInterpreter.executeValueProviderNextPage(connectionProviderModel, connectionInfo,
                                                           valueProvider, nextPage);

    assertThat(executionResult, not(nullValue()));
    assertThat(executionResult.isSuccess(), is(Boolean.TRUE));

    value = executionResult.getValue();
    // The final page has no items and no next page.
    assertThat(value.getItems(), hasSize(0));
    assertThat(value.getNextPage(), is(Optional.empty()));
  }

  /**
   * Checks a trigger item's value, watermark and identity; base64 says whether the watermark must
   * be decoded first.
   */
  public void assertUser(TriggerItem triggerItem, int id, String name, String email, int created_at, int watermark,
                         String identity, boolean base64) {
    Map<?, ?> item = (Map<?, ?>) triggerItem.getValue();
    assertUserItemValue(item, name, email, created_at, id);
    Serializable itemWatermark = triggerItem.getWatermark();
    assertThat(base64 ? deserializeObject(itemWatermark) : itemWatermark, equalTo(watermark));
    assertThat(triggerItem.getIdentity(), equalTo(identity));
  }

  /**
   * The item must have exactly four keys, so any extra field added by the trigger fails here.
   */
  private static void assertUserItemValue(Map<?, ?> item, String name, String email, int created_at, int id) {
    assertThat(item.size(), equalTo(4));
    assertThat(item.get("id"), equalTo(id));
    assertThat(item.get("name"), equalTo(name));
    assertThat(item.get("email"), equalTo(email));
    assertThat(item.get("created_at"), equalTo(created_at));
  }

  /**
   * The account must have exactly three keys, with the id kept as a string.
   */
  public static void assertAccount(Map<?, ?> value, String id, String name, String email) {
    assertThat(value.size(), equalTo(3));
    assertThat(value.get("id"), equalTo(id));
    assertThat(value.get("name"), equalTo(name));
    assertThat(value.get("email"), equalTo(email));
  }

  /**
   * The next-page map must hold only "args", which in turn holds exactly offset and limit.
   */
  protected void assertNextPage(Map<?, ?> value, int offset, int limit) {
    assertThat(value.size(), equalTo(1));

    Map<?, ?> args = (Map<?, ?>) value.get("args");
    assertThat(args.size(), equalTo(2));
    assertThat(args.get("offset"), equalTo(offset));
    assertThat(args.get("limit"), equalTo(limit));
  }


  private static void assertProvidedValue(ProvidedValue providedValue, String value, String label) {
    assertThat(providedValue.getValue(), equalTo(value));
    assertThat(providedValue.getLabel(), is(label));
  }


  /**
   * Builds mutable params with Integer offset and limit values, which come back as Integers in
   * next-page maps.
   */
  private static Map<Object, Object> createPaginationParams(int offset, int limit) {
    Map<Object, Object> params = new HashMap<>();
    params.put("offset", offset);
    params.put("limit", limit);
    return params;
  }

  /**
   * accountId is a string: "123" succeeds, "-1" gives the custom error and "999" gives the 404
   * path.
   */
  public static Map<Object, Object> createUpdateAccountParams(String value) {
    Map<Object, Object> params = new HashMap<>();
    params.put("accountId", value);
    Map<Object, Object> account = new HashMap<>();
    account.put("name", "ACME");
    account.put("email", "support@acme.com");
    params.put("account", account);
    return params;
  }

  /**
   * Null passes through unchanged; otherwise the value is decoded from base64 into binary, read
   * with the application/dw reader with onlyData set, and returned as a Java value, e.g. an
   * encoded watermark comes back as an Integer.
   */
  public @Nullable Object deserializeObject(@Nullable Object object) {
    if (object == null) {
      return null;
    }
    // Uses this instance's base64-enabled config whatever interpreter is under test; the
    // parameterized test calls it only when encoding is on.
    try (DataWeaveCall call = new DataWeaveCall(modelInterpreterConfig, dataWeaveEngine)) {
      call.bind("object", object);
      // The supplier gives the call a label for this evaluation.
      return call.when(() -> "deserializing")
          .evalToJava("""
              read(dw::core::Binaries::fromBase64(object) as Binary {encoding: "UTF-8"},'application/dw', { onlyData: true })""");
    }
  }
}
