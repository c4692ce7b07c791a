/*
 * Checks an operation that declares no pagination, first on the loaded model and then at runtime.
 * The loader test confirms isPaginated is false and that the simplified output type is an object
 * whose field names are exactly items and total, in any order. The runtime test runs the same
 * operation with id 123 and a bare Object as connection info, and expects a plain invoice map back
 * rather than a Page. Each test instance builds its own engine, loader and interpreter.
 */
package com.garletia.connectivity.linkweave.api.interpreter;

import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.garletia.connectivity.linkweave.api.loader.WeaveTypeSimplifier;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;
import com.garletia.connectivity.linkweave.connector.TestConnectorModel;
import com.garletia.connectivity.linkweave.connector.TestConnectorModelLoaderFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

/**
 * Tests the loader paginated functionality.
 */
public class PaginationTests {
  private final DWScriptingEngine dataWeaveEngine = DWScriptingEngine.builder().build();

  private final LanguageModelLoader<TestConnectorModel, TestConnectorModel.Builder> modelLoader =
      new LanguageModelLoader<>(dataWeaveEngine,
                                new TestConnectorModelLoaderFactory().create(),
                                "Metadata::TestConnector");

  private final ModelInterpreter modelInterpreter;

  public PaginationTests() {
    this.modelInterpreter = new ModelInterpreter(dataWeaveEngine, new ModelInterpreterConfig.Builder().build());
  }

  @Test
  void notPaginatedLoader() {
    // Loads the connector by its DataWeave module path; the operation is then looked up by its
    // exact name.
    final TestConnectorModel connector = this.modelLoader.loadModule("com::mulesoft::connectivity::paypal::Connector");
    final OperationModel operation = connector.getOperation("GetInvoicesDetailsById");

    // Inspect output type
    ObjectType outputType = (ObjectType) WeaveTypeSimplifier
        .simplifyWeaveType(operation.getOutputType().getDataType());
    // Only key names are kept, so containsInAnyOrder below ignores property order and types.
    List<String> fieldNames = Arrays.stream(outputType.getProperties())
        .map(KeyValuePairType::getKeyName)
        .toList();

    MatcherAssert.assertThat(operation.isPaginated(), Matchers.is(false));
    MatcherAssert.assertThat(fieldNames, Matchers.containsInAnyOrder("items", "total"));
  }

  @Test
  void notPaginatedRuntime() {
    final TestConnectorModel connector = this.modelLoader.loadModule("com::mulesoft::connectivity::paypal::Connector");
    final ConnectionProviderModel connection = connector.getConnectionProviders().get(0);
    final OperationModel operation = connector.getOperation("GetInvoicesDetailsById");

    // Invoke the non-paginated operation
    final OperationResult<Object> res =
        this.modelInterpreter.executeOperation(connection, new Object(), operation, Map.of("id", 123));

    // Assert result
    MatcherAssert.assertThat(res.isSuccess(), Matchers.is(true));

    // A non-paginated result is cast straight to a Map; a Page value here would throw
    // ClassCastException.
    final Map<?, ?> invoice = (Map<?, ?>) res.getValue();
    MatcherAssert.assertThat(invoice, Matchers.hasEntry("total", 100));

    // total 100 and the two items are checked separately, so total is not expected to equal the
    // list length.
    final List<?> items = (List<?>) invoice.get("items");
    MatcherAssert.assertThat(items, Matchers.hasSize(2));
  }
}
