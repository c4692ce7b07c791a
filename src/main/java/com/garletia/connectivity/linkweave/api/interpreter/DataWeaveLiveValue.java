package com.garletia.connectivity.linkweave.api.interpreter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.runtime.api.DWExecuteResult;
import org.mule.weave.v2.runtime.api.DWScriptingBindings;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;
import org.mule.weave.v2.runtime.api.DWValue;

/**
 * A value computed by DataWeave, kept open with what produced it until it is closed.
 * <p>
 * Scripts evaluated on it refer to the value as {@code result}. A value derived with {@link #eval(String)} stays valid
 * after this one is closed.
 */
public class DataWeaveLiveValue implements AutoCloseable {

  private final DWExecuteResult executeResult;
  private final ModelInterpreterConfig config;
  private final DWScriptingEngine dataWeaveEngine;
  /**
   * The execute result first, then what was registered, all released by {@link #close()}.
   */
  private final List<AutoCloseable> closeables = new ArrayList<>();

  public DataWeaveLiveValue(DWExecuteResult executeResult, ModelInterpreterConfig config,
                            DWScriptingEngine dataWeaveEngine) {
    this.executeResult = executeResult;
    this.config = config;
    this.dataWeaveEngine = dataWeaveEngine;
    closeables.add(executeResult);
  }

  /**
   * Registers a resource to release when this value is closed.
   */
  public void registerCloseable(AutoCloseable closeable) {
    closeables.add(closeable);
  }

  public DWExecuteResult getExecuteResult() {
    return executeResult;
  }

  /**
   * Reads a boolean field of this value, empty when the field is absent or null.
   *
   * @throws IllegalStateException if this value is not an object.
   */
  public Optional<Boolean> selectBoolean(String field) {
    if (!(executeResult.toDWValue().value() instanceof Map<?, ?> object)) {
      throw new IllegalStateException("Cannot select '" + field + "' from a value that is not an object");
    }
    DWValue fieldValue = (DWValue) object.get(field);
    return fieldValue == null ? Optional.empty() : Optional.ofNullable((Boolean) fieldValue.value());
  }

  /**
   * Evaluates a script on this value, which the script names {@code result}.
   */
  public DataWeaveLiveValue eval(String script) {
    try (DataWeaveCall call = call()) {
      return call.eval(script);
    }
  }

  /**
   * Evaluates a script on this value, which the script names {@code result}, into a Java value.
   */
  public @Nullable Object evalToNullableJava(String script) {
    try (DataWeaveCall call = call()) {
      return call.evalToNullableJava(script);
    }
  }

  /**
   * Writes this value as JSON text.
   */
  String writeJson() {
    DWScriptingBindings bindings =
        DWScriptingBindings.builder().withLiteralValue("result", executeResult.getMaterializedValue()).build();
    return (String) dataWeaveEngine.compileDWScript("result", new String[] {"result"})
        .writeDWResult(bindings, config.getServiceManager(), "application/json").getContent();
  }

  private DataWeaveCall call() {
    return new DataWeaveCall(config, dataWeaveEngine).bind("result", executeResult);
  }

  /**
   * Releases the execute result and the registered resources; the first failure is thrown once all were tried.
   */
  @Override
  public void close() {
    DataWeaveCall.closeAll(closeables, "DataWeaveLiveValue");
  }
}
