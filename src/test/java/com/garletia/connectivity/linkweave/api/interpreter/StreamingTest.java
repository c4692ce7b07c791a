/*
 * Verifies that an operation's raw response body reaches the caller byte for byte. An anonymous
 * ModelInterpreter subclass overrides call() so the test can keep the last DataWeaveCall it
 * created. The test runs "getData" with empty connection info and parameters, reads the Content
 * value's raw stream and compares it with a classpath resource, then closes the content.
 * Afterwards it reads that call's usageCount field by reflection and expects -1.
 */
package com.garletia.connectivity.linkweave.api.interpreter;

import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;
import com.garletia.connectivity.linkweave.connector.TestConnectorModel;
import com.garletia.connectivity.linkweave.connector.TestConnectorModelLoaderFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Objects;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.jspecify.annotations.Nullable;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

public class StreamingTest {
  private final DWScriptingEngine dataWeaveEngine = DWScriptingEngine.builder().build();

  private final LanguageModelLoader<TestConnectorModel, TestConnectorModel.Builder> modelLoader =
      new LanguageModelLoader<>(dataWeaveEngine,
          new TestConnectorModelLoaderFactory().create(),
          "Metadata::TestConnector");
  /**
   * Null until the interpreter's first call(); after executeOperation it holds the DataWeaveCall
   * of that run, which the final assertion inspects.
   */
  private @Nullable DataWeaveCall lastCall;
  private final ModelInterpreter modelInterpreter = new ModelInterpreter(dataWeaveEngine,
      new ModelInterpreterConfig.Builder().build()) {
    // call() has package access, so this override works only because the test shares the
    // interpreter's package; it delegates to super and records the result.
    @Override
    DataWeaveCall call() {
      StreamingTest.this.lastCall = super.call();
      return StreamingTest.this.lastCall;
    }
  };

  @Test
  void streamedRawResult() throws IOException, NoSuchFieldException, IllegalAccessException {
    final TestConnectorModel connector = this.modelLoader.loadModule("streaming::Connector");
    final OperationModel operation = connector.getOperation("getData");
    // The first connection provider is wrapped with an empty map by Connection.of, using the
    // executeOperation overload that takes a Connection.
    ConnectionProviderModel c = connector.getConnectionProviders().get(0);

    //Call the operation
    final OperationResult<Object> res = modelInterpreter
        .executeOperation(Connection.of(c, Map.of()), operation, Map.of());

    // Assert raw content
    try (final Content content = (Content) res.getValue()) {
      // streamed content type
      MatcherAssert.assertThat(content.rawContentType().orElseThrow(), Matchers.startsWith("application/json"));

      // Nested try-with-resources closes the raw stream and then the content before usageCount is
      // read.
      try (InputStream inputStream = content.raw().orElseThrow()) {
        byte[] bytes = inputStream.readAllBytes();
        // Check streamed output
        try (InputStream expectedStream = Objects.requireNonNull(getClass().getResourceAsStream("/streaming/some-data.json"))) {
          byte[] expectedBytes = expectedStream.readAllBytes();
          // Bytes are compared rather than parsed JSON, so any reformatting of the payload fails
          // the test.
          MatcherAssert.assertThat(bytes, Matchers.equalTo(expectedBytes));
        }
      }
    }
    // Assert usage count
    Field usageCountField = DataWeaveCall.class.getDeclaredField("usageCount");
    // setAccessible lets the test read the field regardless of its declared access.
    usageCountField.setAccessible(true);

    // Read only after the content is closed, so the expected -1 is the count once the content has
    // been released.
    MatcherAssert.assertThat(usageCountField.getInt(this.lastCall), Matchers.is(-1));
  }
}
