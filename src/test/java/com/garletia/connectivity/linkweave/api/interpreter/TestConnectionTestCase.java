/*
 * Runs the interpreter's test-connection path against connector models loaded from DataWeave
 * modules and checks the validation result. Each test takes a connector-level test connection, a
 * connection provider or both from a loaded model. It calls testConnection with the shared
 * connection map and checks isValid and the optional error fields. Some tests also convert the
 * result with toOperationResult. Static fields initialise in declaration order, so the engine
 * exists before the loader, and the loader before the four models it loads.
 */
package com.garletia.connectivity.linkweave.api.interpreter;

import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionValidationResult;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;
import com.garletia.connectivity.linkweave.api.model.operation.ResultError;
import com.garletia.connectivity.linkweave.connector.TestConnectorModel;
import com.garletia.connectivity.linkweave.connector.TestConnectorModelLoaderFactory;
import com.garletia.connectivity.linkweave.test.OptionalMatchers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hamcrest.CoreMatchers;
import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

public class TestConnectionTestCase {

    /**
     * One engine serves both the model loader and the interpreter, so models are loaded and run by
     * the same DataWeave runtime.
     */
    private static final DWScriptingEngine dataWeaveEngine = DWScriptingEngine.builder().build();

    /**
     * The loader's type parameters fix what loadModule returns, so each module name below yields a
     * TestConnectorModel.
     */
    private static final LanguageModelLoader<TestConnectorModel, TestConnectorModel.Builder> modelLoader =
            new LanguageModelLoader<>(dataWeaveEngine, new TestConnectorModelLoaderFactory().create(), "Metadata::TestConnector");

    /**
     * This is an instance field, not static, so with JUnit's default per-method lifecycle every
     * test gets its own interpreter, while the loaded models are shared.
     */
    protected final ModelInterpreter modelInterpreter =
        new ModelInterpreter(dataWeaveEngine, new ModelInterpreterConfig.Builder().build());

    /**
     * The models load once, at class initialisation; if a module fails to load, the error appears
     * when the class is initialised and not inside one test.
     */
    private static final TestConnectorModel VALID_CONNECTOR_MODEL = modelLoader.loadModule("testConnection::ValidConnector");
    private static final TestConnectorModel VALID_HTTP_TEST_CONNECTION_CONNECTOR_MODEL = modelLoader.loadModule("testConnection::ValidHttpTestConnectionConnector");
    private static final TestConnectorModel INVALID_CONNECTOR_MODEL = modelLoader.loadModule("testConnection::InvalidConnector");
    private static final TestConnectorModel FAILING_TEST_CONNECTION_CONNECTOR_MODEL = modelLoader.loadModule("testConnection::FailingTestConnectionConnector");

    /**
     * Every test passes this same mutable map instance to testConnection.
     */
    private static final Map<String, Object> connectionInfo = createConnectionInfo();

    /**
     * Returns a new HashMap with three string entries: baseUri, user and pass.
     */
    private static Map<String, Object> createConnectionInfo() {
        Map<String, Object> connectionInfo = new HashMap<>();
        connectionInfo.put("baseUri", "http://api.acme.com/v1");
        connectionInfo.put("user", "jdoe");
        connectionInfo.put("pass", "secret");
        return connectionInfo;
    }

    @Test
    void globalTestConnection() {
        // This test uses the connector-level test connection, paired with the first provider,
        // through the three-argument overload.
        TestConnectionModel testConnectionModel = VALID_CONNECTOR_MODEL.getTestConnection();
        ConnectionProviderModel connectionProviderModel = VALID_CONNECTOR_MODEL.getConnectionProviders().get(0);

        // A Java assert is only checked when the JVM runs with assertions enabled.
        assert testConnectionModel != null;
        ConnectionValidationResult result = modelInterpreter.testConnection(testConnectionModel, connectionProviderModel, connectionInfo);

        MatcherAssert.assertThat(result, CoreMatchers.is(Matchers.notNullValue()));
        MatcherAssert.assertThat(result.isValid(), CoreMatchers.equalTo(true));

        // A valid validation result converts to a successful operation result.
        OperationResult<? extends Result> opRes = modelInterpreter.toOperationResult(result);
        MatcherAssert.assertThat(opRes.isSuccess(), CoreMatchers.equalTo(true));
    }

    @Test
    void globalHttpTestConnection() {
        // This is the same path as globalTestConnection but with the HTTP-style module; it also
        // checks that a passing result carries neither an error message nor details.
        TestConnectionModel testConnectionModel = VALID_HTTP_TEST_CONNECTION_CONNECTOR_MODEL.getTestConnection();
        ConnectionProviderModel connectionProviderModel = VALID_HTTP_TEST_CONNECTION_CONNECTOR_MODEL.getConnectionProviders().get(0);

        Assertions.assertNotNull(testConnectionModel);
        ConnectionValidationResult result = modelInterpreter.testConnection(testConnectionModel, connectionProviderModel, connectionInfo);

        MatcherAssert.assertThat(result, CoreMatchers.is(Matchers.notNullValue()));
        MatcherAssert.assertThat(result.isValid(), CoreMatchers.equalTo(true));
        // On success, both getErrorMessage and getErrorDetails are empty Optionals, not null.
        Assertions.assertTrue(result.getErrorMessage().isEmpty());
        Assertions.assertTrue(result.getErrorDetails().isEmpty());
    }

    @Test
    void connectionProvidersTestConnection() {
        List<ConnectionProviderModel> connectionProviders = VALID_CONNECTOR_MODEL.getConnectionProviders();
        MatcherAssert.assertThat(connectionProviders, Matchers.hasSize(2));

        ConnectionProviderModel connectionProviderModel = connectionProviders.get(0);
        // The two-argument overload takes no TestConnectionModel; the interpreter must find the
        // test on the provider itself, and both providers of the valid model pass.
        ConnectionValidationResult result = modelInterpreter.testConnection(connectionProviderModel, connectionInfo);

        MatcherAssert.assertThat(result, CoreMatchers.is(Matchers.notNullValue()));
        MatcherAssert.assertThat(result.isValid(), CoreMatchers.equalTo(true));

        connectionProviderModel = connectionProviders.get(1);
        result = modelInterpreter.testConnection(connectionProviderModel, connectionInfo);

        MatcherAssert.assertThat(result, CoreMatchers.is(Matchers.notNullValue()));
        MatcherAssert.assertThat(result.isValid(), CoreMatchers.equalTo(true));
    }

    @Test
    void invalidConnectorSetupForTestConnection() {
        // The invalid connector has no test connection at connector level (checked here) nor on
        // its first provider (checked below).
        TestConnectionModel testConnectionModel = INVALID_CONNECTOR_MODEL.getTestConnection();

        MatcherAssert.assertThat(testConnectionModel, CoreMatchers.nullValue());

        List<ConnectionProviderModel> connectionProviders = INVALID_CONNECTOR_MODEL.getConnectionProviders();
        MatcherAssert.assertThat(connectionProviders, Matchers.hasSize(2));

        ConnectionProviderModel connectionProviderModel = INVALID_CONNECTOR_MODEL.getConnectionProviders().get(0);
        TestConnectionModel testConnection = connectionProviderModel.getTestConnection();

        MatcherAssert.assertThat(testConnection, CoreMatchers.nullValue());

        // With no test available, the two-argument overload throws IllegalStateException instead
        // of returning an invalid result.
        final IllegalStateException exception = Assertions.assertThrows(IllegalStateException.class, () -> {
            modelInterpreter.testConnection(connectionProviderModel, connectionInfo);
        });

        // The message is the module name "testConnection::InvalidConnector", then "::", then the
        // provider's path inside the module, "connector.connections.basicAuth".
        MatcherAssert.assertThat(exception.getMessage(), Matchers.equalTo("No 'validate' function found in testConnection::InvalidConnector::connector.connections.basicAuth to run a test connection"));
    }

    @Test
    void failingTestConnection() {
        TestConnectionModel testConnectionModel = FAILING_TEST_CONNECTION_CONNECTOR_MODEL.getTestConnection();
        ConnectionProviderModel connectionProviderModel = FAILING_TEST_CONNECTION_CONNECTOR_MODEL.getConnectionProviders().get(0);

        assert testConnectionModel != null;
        ConnectionValidationResult result = modelInterpreter.testConnection(testConnectionModel, connectionProviderModel, connectionInfo);

        MatcherAssert.assertThat(result, CoreMatchers.is(Matchers.notNullValue()));
        // A failing test still returns a result, not an exception: isValid is false and the
        // message and details come back as "M" and "D".
        MatcherAssert.assertThat(result.isValid(), CoreMatchers.equalTo(false));
        MatcherAssert.assertThat(result.getErrorMessage(), OptionalMatchers.isPresentAnd(CoreMatchers.equalTo("M")));
        MatcherAssert.assertThat(result.getErrorDetails(), OptionalMatchers.isPresentAnd(CoreMatchers.equalTo("D")));

        // The conversion keeps the failure: the message becomes the error value, the details
        // become the description, and the kind is fixed as "connection-validation-error".
        OperationResult<? extends Result> opRes = modelInterpreter.toOperationResult(result);
        MatcherAssert.assertThat(opRes.isSuccess(), CoreMatchers.equalTo(false));

        ResultError errorValue = opRes.getErrorValue();

        MatcherAssert.assertThat(errorValue.getKind(), CoreMatchers.is("connection-validation-error"));
        MatcherAssert.assertThat(errorValue.getValue(), CoreMatchers.is("M"));
        MatcherAssert.assertThat(errorValue.getDescription().orElseThrow(), CoreMatchers.is("D"));
    }
}
