/*
 * Covers DataWeaveCall, which binds named Java values into a DataWeave evaluation and evaluates
 * expressions against them. Each test opens its own call on the shared engine with a default
 * config and works inside try-with-resources. The cases show the binding rules: a name may be
 * bound only once, and bind fails after freeze. They also show that evalToJava rejects a null
 * result while evalToNullableJava passes it through. Model and connection bindings are resolved
 * through the model reference testModule::connection.
 */
package com.garletia.connectivity.linkweave.api.interpreter;

import static com.garletia.connectivity.linkweave.test.TestUtils.EMPTY_OBJECT;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.nullValue;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

class DataWeaveCallTest {

  /**
   * One static engine serves all tests, while each test still creates and closes its own call.
   */
  private static final DWScriptingEngine dataWeaveEngine = DWScriptingEngine.builder().build();
  
  @Test
  public void bind() {
    try (DataWeaveCall call = new DataWeaveCall(new ModelInterpreterConfig.Builder().build(), dataWeaveEngine)) {
      call.bind("aNumber", 123);
      Object res = call.evalToNullableJava("aNumber");
      assertThat(res, is(123));
    }
  }

  @Test
  public void bindModel() {
    try (DataWeaveCall call = new DataWeaveCall(new ModelInterpreterConfig.Builder().build(), dataWeaveEngine)) {
      ConnectionProviderModel provider = new ConnectionProviderModel.Builder()
          .withModelReference("testModule::connection")
          .inputType(new TypeModel.Builder().withDataType(EMPTY_OBJECT).build())
          .name("SomeConnection")
          .build();
      call.bind("myModel", provider);
      // Binding a provider model exposes a connect function to the script, and with the test
      // module the result is expected to be the username from the argument, pepe.
      Object res = call.evalToJava("myModel.connect({username: \"pepe\"})");
      assertThat(res, is("pepe"));
    }
  }

  @Test
  public void bindConnection() {
    try (DataWeaveCall call = new DataWeaveCall(new ModelInterpreterConfig.Builder().build(), dataWeaveEngine)) {
      ConnectionProviderModel provider = new ConnectionProviderModel.Builder()
          .withModelReference("testModule::connection")
          .inputType(new TypeModel.Builder().withDataType(EMPTY_OBJECT).build())
          .name("SomeConnection")
          .build();
      Map<String, String> info = Map.of("username", "pepe");
      LWConnection<ConnectionProviderModel> c = Connection.of(provider, info);
      // A bound connection evaluates, through the same test module, to the username in its info
      // map.
      call.bind("connection", c);
      Object res = call.evalToJava("connection");
      assertThat(res, is("pepe"));
    }
  }

  @Test
  void nullHandling() {
    try (DataWeaveCall call = new DataWeaveCall(new ModelInterpreterConfig.Builder().build(), dataWeaveEngine)) {
      // evalToJava throws a NullPointerException whose message names the expression when the
      // result is null.
      NullPointerException e = assertThrows(NullPointerException.class, () ->
          call.evalToJava("null")
      );
      assertThat(e.getMessage(), is("Evaluation of 'null' returned null"));
      assertThat(call.evalToNullableJava("null"), is(nullValue()));
    }
  }

  @Test
  public void duplicateBinding() {
    try (DataWeaveCall call = new DataWeaveCall(new ModelInterpreterConfig.Builder().build(), dataWeaveEngine)) {
      call.bind("aNumber", 123);
      // Rebinding an existing name throws IllegalStateException instead of replacing 123 with 321.
      assertThrows(IllegalStateException.class, () ->
          call.bind("aNumber", 321));
    }
  }

  @Test
  public void frozen() {
    try (DataWeaveCall call = new DataWeaveCall(new ModelInterpreterConfig.Builder().build(), dataWeaveEngine)) {
      call.bind("aNumber", 123);
      call.freeze();
      // After freeze, even a name that was never bound is rejected.
      assertThrows(IllegalStateException.class, () -> call.bind("anotherNumber", 321));
    }
  }

}
