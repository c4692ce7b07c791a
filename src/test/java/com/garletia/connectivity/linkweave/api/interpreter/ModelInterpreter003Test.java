/*
 * Exercises ModelInterpreter against the connector model loaded from the "test003::Connector"
 * module: a connection test, two single-call operations, two paginated operations followed across
 * three pages, and a value provider. The engine, loader, connector model and connection info are
 * static and shared by every test, while each test instance gets its own interpreter built with
 * the default config. Parameters reach the interpreter either as the nested map from
 * createDefaultInputTypeParams, grouped under "query", "headers", "cookie" and sometimes "uri", or
 * as a flat map for the custom operation. Results are checked through small assertion helpers that
 * pin exact map sizes, so any extra field in a response fails the test.
 */
package com.garletia.connectivity.linkweave.api.interpreter;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.notNullValue;
import static org.hamcrest.core.IsInstanceOf.instanceOf;

import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionValidationResult;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;
import com.garletia.connectivity.linkweave.api.model.provider.ProvidedValue;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;
import com.garletia.connectivity.linkweave.connector.TestConnectorModel;
import com.garletia.connectivity.linkweave.connector.TestConnectorModelLoaderFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hamcrest.MatcherAssert;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

class ModelInterpreter003Test {
  /**
   * Shared by the loader and by every interpreter. Static fields initialize in text order, so it
   * must stay declared above modelLoader, which reads it during class initialization.
   */
  private final static DWScriptingEngine dataWeaveEngine = DWScriptingEngine.builder().build();

  /**
   * Declared above CONNECTOR_MODEL because that field calls loadModule on it while the class
   * initializes; moving it below would leave it null at that point.
   */
  private static final LanguageModelLoader<TestConnectorModel, TestConnectorModel.Builder> modelLoader =
      new LanguageModelLoader<>(dataWeaveEngine, new TestConnectorModelLoaderFactory().create(),
          "Metadata::TestConnector");
  /**
   * JUnit Jupiter creates a new instance per test method by default, so each test receives an
   * interpreter built in the constructor rather than one shared across tests.
   */
  protected final ModelInterpreter modelInterpreter;
  /**
   * Loaded once for the class; every test reads its first connection provider from it and looks up
   * operations and value providers by name.
   */
  private final static TestConnectorModel CONNECTOR_MODEL = modelLoader.loadModule("test003::Connector");
  /**
   * Assigned in the static block below and passed unchanged as the connection info of every
   * interpreter call; the tests only read it.
   */
  private final static Map<String, Object> connectionInfo;

  ModelInterpreter003Test() {
    this.modelInterpreter = new ModelInterpreter(dataWeaveEngine, new ModelInterpreterConfig.Builder().build());
  }

  static {
    connectionInfo = createConnectionInfo();
  }

  /**
   * Creates a mock connection info.
   *
   * @return A Map containing connection parameters
   */
  private static Map<String, Object> createConnectionInfo() {
    // A mutable HashMap holding the base URI and the credentials under the keys handed to the
    // connection provider.
    Map<String, Object> connectionInfo = new HashMap<>();
    connectionInfo.put("baseUri", "http://api.acme.com/v1");
    connectionInfo.put("user", "jdoe");
    connectionInfo.put("pass", "secret");

    return connectionInfo;
  }

  @Test
  void testConnection() {
    // get(0) relies on the model declaring at least one connection provider; an empty list would
    // throw IndexOutOfBoundsException before the interpreter is reached.
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    TestConnectionModel testConnectionModel = CONNECTOR_MODEL.getTestConnection();
    // A Java assert only runs when assertions are enabled with -ea; without that flag a null model
    // would instead be passed on to testConnection.
    assert testConnectionModel != null;

    ConnectionValidationResult result =
        modelInterpreter.testConnection(testConnectionModel, connectionProviderModel, connectionInfo);

    MatcherAssert.assertThat(result, is(notNullValue()));
    // Passes only when the validation reports the connection as valid, not merely when a result
    // object comes back.
    MatcherAssert.assertThat(result.isValid(), equalTo(true));
  }

  @Test
  void executesOperation() {
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    OperationModel operationModel = CONNECTOR_MODEL.getOperation("getUserByIdEndpoint");
    // Keys are typed Object here, and createGetUserByIdParams casts each one to String when
    // copying it into the "cookie" group, so a non-String key would throw ClassCastException.
    Map<Object, Object> cookie = new HashMap<>();
    cookie.put("cookie1", "value1");
    cookie.put("cookie2", "value2");

    // Invoke getUserById operation
    OperationResult<Object> operationResult = modelInterpreter
        .executeOperation(connectionProviderModel, connectionInfo, operationModel,
            createGetUserByIdParams(1, "An employee", "X-mule", cookie));

    // Assert operation result
    MatcherAssert.assertThat(operationResult, not(nullValue()));
    // Checked first so a failed call stops the test here rather than at the cast of its value to
    // Map below.
    MatcherAssert.assertThat(operationResult.isSuccess(), is(true));
    // Assert user by id result
    Map<?, ?> getUserResult = (Map<?, ?>) operationResult.getValue();

    // The value is a response map with contentType, status, headers and body; status is compared
    // by equals against Integer 200, so a Long or String 200 would not match.
    MatcherAssert.assertThat(getUserResult.get("contentType"), equalTo("application/json"));
    MatcherAssert.assertThat(getUserResult.get("status"), equalTo(200));
    MatcherAssert.assertThat(getUserResult.get("headers"),
        instanceOf(Map.class));
    MatcherAssert.assertThat(getUserResult.get("body"),
        instanceOf(Map.class));
    // The body echoes the inputs back: userId 1 appears as metadata.uri, "An employee" as
    // metadata.query and "X-mule" as metadata.headers.
    assertGetUserById((Map<?, ?>) getUserResult.get("body"), 1, "An employee", "X-mule");
  }

  @Test
  void executesCustomOperation() {
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    // Unlike getUserByIdEndpoint, this operation receives a flat map without query, headers or
    // cookie groups, yet the same response and body are expected.
    OperationModel operationModel = CONNECTOR_MODEL.getOperation("getUserByIdCustom");

    // Invoke getUserById operation
    OperationResult<Object> operationResult = modelInterpreter
        .executeOperation(connectionProviderModel, connectionInfo, operationModel,
            createCustomGetUserByIdParams(1, "An employee", "X-mule"));

    // Assert operation result
    MatcherAssert.assertThat(operationResult, not(nullValue()));
    MatcherAssert.assertThat(operationResult.isSuccess(), is(true));
    // Assert user by id result
    Map<?, ?> getUserResult = (Map<?, ?>) operationResult.getValue();

    MatcherAssert.assertThat(getUserResult.get("contentType"), equalTo("application/json"));
    MatcherAssert.assertThat(getUserResult.get("status"), equalTo(200));
    MatcherAssert.assertThat(getUserResult.get("headers"),
        instanceOf(Map.class));
    MatcherAssert.assertThat(getUserResult.get("body"),
        instanceOf(Map.class));
    assertGetUserById((Map<?, ?>) getUserResult.get("body"), 1, "An employee", "X-mule");
  }

  @Test
  void executesPaginatedOperation() {
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    OperationModel operationModel = CONNECTOR_MODEL.getOperation("getUsers");
    // Declared outside the try blocks so each next-page map outlives the page it came from, which
    // is closed, and can be handed to the following call.
    Map<?, ?> nextPage;

    // createPaginationParams(2) sends only limit 2 in the query; no offset is given for the first
    // page.
    OperationResult<Object> page1 = this.modelInterpreter.executeOperation(
        connectionProviderModel,
        connectionInfo,
        operationModel,
        createPaginationParams(2)
    );

    MatcherAssert.assertThat(page1, not(nullValue()));
    MatcherAssert.assertThat(page1.isSuccess(), is(true));

    // Assert getUsers result
    try (Page<?> getUsersResult = (Page<?>) page1.getValue()) {
      MatcherAssert.assertThat(getUsersResult.getItems(), instanceOf(List.class));
      List<?> items = getUsersResult.getItems();

      // The first page holds exactly two users, matching limit 2.
      MatcherAssert.assertThat(items, hasSize(2));
      assertUser((Map<?, ?>) items.get(0), "1", "One", "one@acme.com");
      assertUser((Map<?, ?>) items.get(1), "2", "Two", "two@acme.com");
      // Get next page
      nextPage = getUsersResult.getNextPage().orElseThrow();
      // With limit 2 and users 1 and 2 returned, the next-page map must carry offset 2 and the
      // same limit 2.
      assertNextPage(nextPage, 2, 2);
    }

    // The next-page map is passed back as-is rather than rebuilt from parameters; the result is a
    // general Result that asPage converts into a Page.
    OperationResult<? extends Result> page2 = modelInterpreter.executeOperationNextPage(
        connectionProviderModel,
        connectionInfo,
        operationModel,
        nextPage
    );
    MatcherAssert.assertThat(page2, not(nullValue()));
    MatcherAssert.assertThat(page2.isSuccess(), is(true));
    // Second page
    try (Page<?> getUsersResult = page2.getValue().asPage()) {
      MatcherAssert.assertThat(getUsersResult.getItems(), instanceOf(List.class));
      List<?> items = getUsersResult.getItems();

      MatcherAssert.assertThat(items, hasSize(2));
      assertUser((Map<?, ?>) items.get(0), "3", "Three", "three@acme.com");
      assertUser((Map<?, ?>) items.get(1), "4", "Four", "four@acme.com");
      // Third page
      nextPage = getUsersResult.getNextPage().orElseThrow();
      // After users 3 and 4 the offset advances by the limit again, from 2 to 4.
      assertNextPage(nextPage, 4, 2);
    }
    OperationResult<? extends Result> page3 = modelInterpreter.executeOperationNextPage(
        connectionProviderModel,
        connectionInfo,
        operationModel,
        nextPage
    );
    MatcherAssert.assertThat(page3, not(nullValue()));
    MatcherAssert.assertThat(page3.isSuccess(), is(true));
    // The third page returns users 5 and 6; its next page is never read, so the test does not
    // depend on whether one exists.
    try (Page<?> getUsersResult = page3.getValue().asPage()) {
      MatcherAssert.assertThat(getUsersResult.getItems().size(),
                               equalTo(2));
      List<?> items = getUsersResult.getItems();
      assertUser((Map<?, ?>) items.get(0), "5", "Five", "five@acme.com");
      assertUser((Map<?, ?>) items.get(1), "6", "Six", "six@acme.com");
    }
  }

  @Test
  void executesPaginatedOperationWithDifferentSecondOperation() {
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    // Same expectations as executesPaginatedOperation, page for page, so getUsers2 must yield the
    // identical users and next-page maps although it is a different operation.
    OperationModel operationModel = CONNECTOR_MODEL.getOperation("getUsers2");
    Map<?, ?> nextPage;

    OperationResult<Object> page1 = this.modelInterpreter.executeOperation(
        connectionProviderModel,
        connectionInfo,
        operationModel,
        createPaginationParams(2)
    );

    MatcherAssert.assertThat(page1, not(nullValue()));
    MatcherAssert.assertThat(page1.isSuccess(), is(true));

    // Assert getUsers2 result
    try (Page<?> getUsersResult = (Page<?>) page1.getValue()) {
      MatcherAssert.assertThat(getUsersResult.getItems(), instanceOf(List.class));
      List<?> items = getUsersResult.getItems();

      MatcherAssert.assertThat(items, hasSize(2));
      assertUser((Map<?, ?>) items.get(0), "1", "One", "one@acme.com");
      assertUser((Map<?, ?>) items.get(1), "2", "Two", "two@acme.com");
      // Get next page
      nextPage = getUsersResult.getNextPage().orElseThrow();
      assertNextPage(nextPage, 2, 2);
    }

    OperationResult<? extends Result> page2 = modelInterpreter.executeOperationNextPage(
        connectionProviderModel,
        connectionInfo,
        operationModel,
        nextPage
    );
    MatcherAssert.assertThat(page2, not(nullValue()));
    MatcherAssert.assertThat(page2.isSuccess(), is(true));
    // Second page
    try (Page<?> getUsersResult = page2.getValue().asPage()) {
      MatcherAssert.assertThat(getUsersResult.getItems(), instanceOf(List.class));
      List<?> items = getUsersResult.getItems();

      MatcherAssert.assertThat(items, hasSize(2));
      assertUser((Map<?, ?>) items.get(0), "3", "Three", "three@acme.com");
      assertUser((Map<?, ?>) items.get(1), "4", "Four", "four@acme.com");
      // Third page
      nextPage = getUsersResult.getNextPage().orElseThrow();
      assertNextPage(nextPage, 4, 2);
    }
    OperationResult<? extends Result> page3 = modelInterpreter.executeOperationNextPage(
        connectionProviderModel,
        connectionInfo,
        operationModel,
        nextPage
    );
    MatcherAssert.assertThat(page3, not(nullValue()));
    MatcherAssert.assertThat(page3.isSuccess(), is(true));
    try (Page<?> getUsersResult = page3.getValue().asPage()) {
      MatcherAssert.assertThat(getUsersResult.getItems().size(),
                               equalTo(2));
      List<?> items = getUsersResult.getItems();
      assertUser((Map<?, ?>) items.get(0), "5", "Five", "five@acme.com");
      assertUser((Map<?, ?>) items.get(1), "6", "Six", "six@acme.com");
    }
  }

  @Test
  void executesValueProvider() {
    ConnectionProviderModel connectionProviderModel = CONNECTOR_MODEL.getConnectionProviders().get(0);
    ValueProviderModel valueProvider = CONNECTOR_MODEL.getValueProvider("usersValueProvider");

    // createPaginationParams(0, 2) sends offset 0 and limit 2 in the query; the result is already
    // typed as a page of provided values, so no cast is needed.
    OperationResult<Page<ProvidedValue>> executionResult = modelInterpreter
        .executeValueProvider(connectionProviderModel, connectionInfo, valueProvider, createPaginationParams(0, 2));

    MatcherAssert.assertThat(executionResult, not(nullValue()));
    MatcherAssert.assertThat(executionResult.isSuccess(), is(true));

    try (Page<ProvidedValue> providedValuePage = executionResult.getValue()) {
      List<ProvidedValue> values = providedValuePage.getItems();
      MatcherAssert.assertThat(values, hasSize(2));

      // Each provided value pairs the user id as its value with the user name as its label.
      assertProvidedValue(values.get(0), "1", "One");
      assertProvidedValue(values.get(1), "2", "Two");
    }
  }

  /**
   * Requires exactly four body keys; the metadata entries are compared by equals, so userId is
   * matched as an Integer and both strings must match exactly.
   */
  private static void assertGetUserById(Map<?, ?> value, int userId, String metadata, String customHeader) {
    MatcherAssert.assertThat(value.size(), equalTo(4));
    MatcherAssert.assertThat(value.get("userName"), equalTo("Test user name"));
    MatcherAssert.assertThat(value.get("surname"), equalTo("Test surname"));
    MatcherAssert.assertThat(value.get("age"), equalTo(32));
    MatcherAssert.assertThat(((Map<?, ?>) value.get("metadata")).get("uri"), equalTo(userId));
    MatcherAssert.assertThat(((Map<?, ?>) value.get("metadata")).get("query"), equalTo(metadata));
    MatcherAssert.assertThat(((Map<?, ?>) value.get("metadata")).get("headers"), equalTo(customHeader));
  }

  /**
   * The next-page map must contain only the "args" key, whose "query" map holds offset and limit,
   * both compared as Integer.
   */
  protected void assertNextPage(Map<?, ?> value, int offset, int limit) {
    MatcherAssert.assertThat(value.size(), equalTo(1));
    Map<?, ?>
        args =
        (Map<?, ?>) value.get("args");
    // Size 2 rules out any query entry besides offset and limit being carried into the next
    // request.
    MatcherAssert.assertThat(((Map<?, ?>) args.get("query")).size(), equalTo(2));
    MatcherAssert.assertThat(((Map<?, ?>) args.get("query")).get("offset"), equalTo(offset));
    MatcherAssert.assertThat(((Map<?, ?>) args.get("query")).get("limit"), equalTo(limit));
  }

  private static void assertProvidedValue(ProvidedValue providedValue, String value, String label) {
    MatcherAssert.assertThat(providedValue.getValue(), equalTo(value));
    MatcherAssert.assertThat(providedValue.getLabel(), is(label));
  }

  /**
   * Each group is a mutable HashMap so the helpers below can add entries; an immutable map such as
   * Map.of would throw on put. Groups left empty are still sent.
   */
  private static Map<String, Map<String, Object>> createDefaultInputTypeParams() {
    Map<String, Map<String, Object>> params = new HashMap<>();
    // Query
    params.put("query", new HashMap<>());
    // Headers
    params.put("headers", new HashMap<>());
    // Cookies
    params.put("cookie", new HashMap<>());

    return params;
  }

  /**
   * Leaves offset unset, as used for the first page of getUsers and getUsers2.
   */
  private static Map<String, Map<String, Object>> createPaginationParams(int limit) {
    Map<String, Map<String, Object>> params = createDefaultInputTypeParams();
    params.get("query").put("limit", limit);

    return params;
  }

  /**
   * Sets both offset and limit, as used for the value provider with offset 0.
   */
  private static Map<String, Map<String, Object>> createPaginationParams(int offset, int limit) {
    Map<String, Map<String, Object>> params = createDefaultInputTypeParams();
    params.get("query").put("offset", offset);
    params.get("query").put("limit", limit);

    return params;
  }

  private static Map<String, Map<String, Object>> createGetUserByIdParams(int userId,
                                                                          String metadata,
                                                                          String customHeader,
                                                                          Map<Object, Object> cookie) {
    // The "uri" group is added only here and holds the path parameter; Map.of makes it immutable,
    // which holds up because nothing writes to it afterwards.
    Map<String, Map<String, Object>> params = createDefaultInputTypeParams();
    // Uri
    params.put("uri", Map.of("userId", userId));
    // Query
    params.get("query").put("metadata", metadata);
    // Headers
    params.get("headers").put("customHeader", customHeader);
    // Cookie
    cookie.forEach((key, value) -> params.get("cookie").put((String) key, value));

    return params;
  }

  private static Map<Object, Object> createCustomGetUserByIdParams(int userId,
                                                                   String metadata,
                                                                   String customHeader) {
    // Flat keys with no query, headers or cookie grouping, in the shape the custom operation
    // takes.
    Map<Object, Object> params = new HashMap<>();
    params.put("userId", userId);
    params.put("metadata", metadata);
    params.put("customHeader", customHeader);

    return params;
  }

  /**
   * A user map must have exactly three keys; id is compared as a String, so a numeric id would
   * fail.
   */
  private static void assertUser(Map<?, ?> value, String id, String name, String email) {
    MatcherAssert.assertThat(value.size(), equalTo(3));
    MatcherAssert.assertThat(value.get("id"), equalTo(id));
    MatcherAssert.assertThat(value.get("name"), equalTo(name));
    MatcherAssert.assertThat(value.get("email"), equalTo(email));
  }
}
