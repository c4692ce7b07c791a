package com.garletia.connectivity.linkweave.api.interpreter;

import com.garletia.connectivity.linkweave.api.model.Model;
import com.garletia.connectivity.linkweave.internal.dataweave.Expression;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.core.exception.ExecutionException;
import org.mule.weave.v2.runtime.api.DWExecuteResult;
import org.mule.weave.v2.runtime.api.DWScript;
import org.mule.weave.v2.runtime.api.DWScriptingBindings;
import org.mule.weave.v2.runtime.api.DWScriptingBindingsBuilder;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

/**
 * A chainable call to DataWeave that keeps track of the bindings and cached script objects.
 * <p>
 * A call can be {@link #freeze() frozen} to disable the binding of new values.
 * <p>
 * The user must {@link #close()} the call to free the resources used by the execution of the script.
 */
class DataWeaveCall implements AutoCloseable {

  /**
   * If <code>true</code>, Models are not evaluated and bound, but replaced with their reference in the script.
   */
  private static final boolean INLINE_MODEL_REFERENCES = Boolean.parseBoolean(System.getProperty("lw.inlineModelReferences", "false"));
  private final DWScriptingBindingsBuilder bindingsBuilder;
  /**
   * Only the names registered with checkDuplicateBinding are tracked in boundNames; names
   * substituted through replacements are not.
   */
  private final Set<String> boundNames = new HashSet<>();
  /**
   * Results bound by name are kept here, besides their materialized literal, because the
   * expression fast path in evalToNullableJava reads them directly.
   */
  private final Map<String, DWExecuteResult> boundExecuteResults;
  private final Map<String, String> replacements;
  private final ModelInterpreterConfig config;
  private final DWScriptingEngine dataWeaveEngine;
  private final List<AutoCloseable> closeables = new ArrayList<>();
  private boolean frozen = false;
  /**
   * Raised by each eval. close returns early while it is positive, so every live value handed out
   * must be closed before the resources are released.
   */
  private int usageCount = 0;
  private @Nullable
  Supplier<String> when;

  /**
   * Creates a new call to DataWeave, empty of bindings.
   *
   * @param config            the interpreter configuration.
   * @param dataWeaveEngine   the DataWeave engine to use.
   */
  DataWeaveCall(ModelInterpreterConfig config, DWScriptingEngine dataWeaveEngine) {
    this(config, dataWeaveEngine, DWScriptingBindings.builder(),
        new HashMap<>(),
        new HashMap<>());
  }

  /**
   * Creates a new call to DataWeave with existing bindings.
   *
   * @param config             the interpreter configuration.
   * @param dataWeaveEngine    the DataWeave engine to use.
   * @param bindingsBuilder    the bindings to use.
   * @param boundExecuteResults the executed values to use.
   * @param replacements       the replacements to use.
   */
  private DataWeaveCall(ModelInterpreterConfig config,
                        DWScriptingEngine dataWeaveEngine,
                        DWScriptingBindingsBuilder bindingsBuilder,
                        Map<String, DWExecuteResult> boundExecuteResults,
                        Map<String, String> replacements) {
    this.config = Objects.requireNonNull(config);
    this.dataWeaveEngine = Objects.requireNonNull(dataWeaveEngine);
    this.bindingsBuilder = bindingsBuilder;
    this.boundExecuteResults = boundExecuteResults;
    // Seeded from the builder, so a copy made by newCall rejects names that were already bound in
    // the original.
    this.boundNames.addAll(Arrays.asList(bindingsBuilder.build().getBindingNames()));
    this.replacements = replacements;
  }

  /**
   * Binds a DataWeave value to a name.
   * <p>
   * A name cannot be bound twice in the same call.
   *
   * @param name  the name of the binding.
   * @param value the value to bind:
   *              <ul>
   *              <li>a {@link DWExecuteResult}, whose materialized value is bound and which is kept for the fast path
   *              <li>a {@link Model}, which is evaluated from its reference (or inlined as a reference)
   *              <li>a {@link Connection}, which is connected through its provider (or inlined as a connect call)
   *              <li>any other value, which is bound as a Java value
   *              </ul>
   * @return the call for potential further chaining.
   */
  DataWeaveCall bind(String name, @Nullable Object value) {
    Objects.requireNonNull(name, "Name cannot be null");
    if (isFrozen()) {
      throw new IllegalStateException("Cannot bind a value to a frozen call");
    }
    if (value instanceof DWExecuteResult executeResult) {
      // we must keep the reference to executeResult around
      checkDuplicateBinding(name);
      boundExecuteResults.put(name, executeResult);
      bindingsBuilder.withLiteralValue(name, executeResult.getMaterializedValue());
    } else if (value instanceof Model model) {
      if (INLINE_MODEL_REFERENCES) {
        // Nothing is bound here. applyReplacements substitutes the name in the script text, so no
        // duplicate check applies.
        replacements.put(name, ModelInterpreter.getModelReference(model));
        return this;
      } else {
        // The reference is compiled with no binding names and run without bindings. The result is
        // closed together with this call, then rebound through the DWExecuteResult branch, which
        // checks for duplicates.
        DWExecuteResult res = doExecute(compile(ModelInterpreter.getModelReference(model), new String[0]), EMPTY_BINDINGS);
        registerCloseable(res);
        return bind(name, res);
      }
    } else if (value instanceof Connection<?> connection) {
      if (INLINE_MODEL_REFERENCES) {
        replacements.put(name, ModelInterpreter.getModelReference(connection.getProvider()) + ".connect(connectionInfo)");
        // The info is bound under the fixed name "connectionInfo", so it counts against duplicate
        // checks like any other binding.
        return bind("connectionInfo", connection.getInfo());
      } else {
        DWExecuteResult connectedConnection;
        // The nested eval raises the nested call's usage count to 1, so leaving this block only
        // consumes that count. The nested call is released when this call closes the registered
        // live value, which closes it in turn.
        try (DataWeaveCall call = new DataWeaveCall(config, dataWeaveEngine)) {
          DataWeaveLiveValue lv = call.bind("provider", connection.getProvider())
              .bind("info", connection.getInfo())
              .when(() -> "executing connect on the connection provider" + (when != null ? ", when " + when.get() : ""))
              .eval("provider.connect(info)");
          connectedConnection = lv.getExecuteResult();
          registerCloseable(lv);
        }
        return bind(name, connectedConnection);
      }
    } else {
      checkDuplicateBinding(name);
      // Null and any value matching no branch above are bound as a Java value.
      bindingsBuilder.withBinding(name, value, "application/java");
    }
    return this;
  }

  /**
   * Clones a DWScriptingBindingsBuilder's content.
   *
   * @param bindingsBuilder the binding to clone
   * @return a clone of the input
   */
  private static DWScriptingBindingsBuilder cloneBindingsBuilder(DWScriptingBindingsBuilder bindingsBuilder) {
    DWScriptingBindings bindings = bindingsBuilder.build();
    DWScriptingBindingsBuilder newBindings = DWScriptingBindings.builder();
    // Both kinds of entries go into a fresh builder, so binds on the copy never reach the original
    // builder.
    bindings.getBindings().forEach(newBindings::withBinding);
    bindings.getLiteralValues().forEach(newBindings::withLiteralValue);
    return newBindings;
  }


  /**
   * Registers a new binding name in the current context, to avoid duplicates.
   * <p>
   * This is used both when rebinding a {@link DWExecuteResult} and when binding a raw value.
   *
   * @param name the name of the binding.
   */
  private void checkDuplicateBinding(String name) {
    // Set.add returns false when the name is already present.
    if (!boundNames.add(name)) {
      throw new IllegalStateException("Duplicate binding: " + name);
    }
  }

  /// Bindings without any value, used to evaluate model references.
  private static final DWScriptingBindings EMPTY_BINDINGS = DWScriptingBindings.builder().build();

  /**
   * Evaluates a DataWeave script with the bindings defined in this call.
   *
   * @param scriptText the DataWeave script to evaluate.
   * @return the result of the evaluation, which is a {@link DataWeaveLiveValue} for a possible further chaining into another call.
   * The live value keeps this call open until it is closed.
   */
  public DataWeaveLiveValue eval(String scriptText) {
    // Replacements are applied before compiling. The count is raised only after execution
    // succeeded, matching the extra close the live value will issue on this call.
    DWExecuteResult result = doExecute(compile(applyReplacements(scriptText)), bindingsBuilder.build());
    DataWeaveLiveValue liveValue = new DataWeaveLiveValue(result, config, dataWeaveEngine);
    liveValue.registerCloseable(this);
    usageCount++;
    return liveValue;
  }

  protected void registerCloseable(AutoCloseable closeable) {
    closeables.add(closeable);
  }

  /**
   * Evaluates the DataWeave script with the provided binding and provides logging capabilities.
   */
  private DWExecuteResult doExecute(DWScript script, DWScriptingBindings bindings) {
    try {
      return script.execute(bindings, config.getServiceManager());
    } catch (Exception e) {
      logViaDWService(e);
      // Only execution errors are wrapped, and only when a when supplier is set; the message then
      // names the action. Anything else is rethrown unchanged. Both cases are logged first.
      if (e instanceof ExecutionException executionException && when != null) {
        throw new ConnectorExecutionException("Connector failed when "  + when.get() + ": " + executionException.message(), executionException);
      } else {
        throw e;
      }
    }
  }

  /**
   * Evaluates a DataWeave script to a Java object, which may be null.
   * <p>
   * Expressions supported by the fast path are evaluated without DataWeave when there are no replacements.
   */
  @Nullable Object evalToNullableJava(String scriptText) {
    DWScriptingBindings bindings = bindingsBuilder.build();
    // Replacements would change the script text, so the fast path is taken only when there are
    // none.
    if (Expression.supported(scriptText) && replacements.isEmpty()) {
      // The "fastpath!" key element keeps compiled expressions apart from the DWScript entries
      // that compile stores in the same cache.
      Expression compiled = config.getCache().computeIfAbsent(List.of("fastpath!", scriptText), k -> Expression.compile(scriptText));
      return compiled.toJava(bindings, boundExecuteResults);
    }

    DWScript script = compile(applyReplacements(scriptText));

    try {
      // The content may be null; evalToJava rejects that case.
      return script.writeDWResult(bindings, config.getServiceManager(), "application/java").getContent();
    } catch (Exception e) {
      logViaDWService(e);
      if (e instanceof ExecutionException executionException && when != null) {
        throw new ConnectorExecutionException("Connector failed when "  + when.get() + ": " + executionException.message(), executionException);
      } else {
        throw e;
      }
    }
  }

  private String applyReplacements(String scriptText) {
    String actualScript = scriptText;
    for (Map.Entry<String, String> e : replacements.entrySet()) {
      // Only whole names are replaced, not those preceded by "::" or "." (qualified names and field selections).
      actualScript = actualScript.replaceAll("(?<!::|\\.)\\b" + Pattern.quote(e.getKey()) + "\\b", e.getValue());
    }
    return actualScript;
  }

  /**
   * Evaluates a DataWeave script to a Java object.
   */
  Object evalToJava(String scriptText) {
    // A null result becomes a NullPointerException naming the script.
    return Objects.requireNonNull(evalToNullableJava(scriptText), () -> "Evaluation of '" + scriptText + "' returned null");
  }

  /**
   * Creates a copy of this call, in order to prevent rebinding to be impacted by the original call.
   *
   * @return a new copy of this call.
   */
  public DataWeaveCall newCall() {
    // The copy starts unfrozen and unused, with no when supplier and no closeables, so resources
    // registered here stay owned by this call. Executed results are shared, not executed again.
    return new DataWeaveCall(config, dataWeaveEngine,
        cloneBindingsBuilder(this.bindingsBuilder),
        new HashMap<>(this.boundExecuteResults),
        new HashMap<>(this.replacements));
  }

  /**
   * Sets a supplier describing the current action, used in the message of execution failures.
   */
  public DataWeaveCall when(Supplier<String> when) {
    this.when = when;
    return this;
  }

  /**
   * Compiles the script with the bindings defined in this call.
   *
   * @param scriptText the DataWeave script to compile.
   * @return the compiled script, possibly from the cache.
   */
  private DWScript compile(String scriptText) {
    // Binding names are part of the cache key, so the same text with different names compiles
    // separately.
    DWScriptingBindings bindings = bindingsBuilder.build();
    return compile(scriptText, bindings.getBindingNames());
  }

  /**
   * Compiles the script with the provided binding names, caching the result.
   *
   * @param scriptText the DataWeave script to compile.
   * @param names      the names of the bindings to use.
   * @return the compiled script.
   */
  private DWScript compile(String scriptText, String[] names) {
    // Arrays compare by identity, so the names are wrapped in a list that compares by content; the
    // same names in the same order hit the same entry.
    return config.getCache().computeIfAbsent(List.of(scriptText, Arrays.asList(names)), k -> {
      try {
        return dataWeaveEngine.compileDWScript(scriptText, names);
      } catch (Exception e) {
        logViaDWService(e);
        throw e;
      }
    });
  }

  /**
   * Logs a throwable with the DW service's logger, if there is one.
   */
  private void logViaDWService(Exception e) {
    // Without a logging service, failures are only rethrown, not logged.
    if (dataWeaveEngine.getLoggingService().isPresent()) {
      dataWeaveEngine.getLoggingService().get().logError(String.format("Dataweave execution failed: %s", redactedTrace(e)));
    }
  }

  /**
   * Reports the exceptions from the top level, with the class and lines of the stack trace, but without the message,
   * which may hold sensitive data.
   *
   * @param t the throwable to report.
   * @return the messageless stack trace.
   */
  static String redactedTrace(Throwable t) {
    IdentityHashMap<Throwable, Boolean> seen = new IdentityHashMap<>();
    StringBuilder sb = new StringBuilder();
    Throwable current = t;
    String prefix = "";
    // The identity map stops at a cause already visited, so a cyclic cause chain still ends.
    // Messages and suppressed exceptions are never printed. The output looks like
    // "java.lang.IllegalStateException\n\tat ...\nCaused by: java.io.IOException\n\tat ...".
    while (current != null && seen.put(current, Boolean.TRUE) == null) {
      sb.append(prefix).append(current.getClass().getName());
      for (StackTraceElement frame : current.getStackTrace()) {
        sb.append("\n\tat ").append(frame);
      }
      current = current.getCause();
      prefix = "\nCaused by: ";
    }
    return sb.toString();
  }

  /**
   * Freezes the call, preventing further binding.
   */
  protected void freeze() {
    // Only bind checks this flag; eval and evalToJava still run on a frozen call.
    frozen = true;
  }

  /**
   * Whether the current call is frozen.
   */
  protected boolean isFrozen() {
    return frozen;
  }

  /**
   * Closes all the resources used by this call.
   * <p>
   * Each value evaluated by this call also closes it; the resources are released only once
   * the call has been closed more times than it has been evaluated.
   */
  @Override
  public synchronized void close() {
    // This is a post-decrement. After two evals the count is 2, so the first two closes return (2
    // to 1, then 1 to 0) and the third releases.
    if (usageCount-- > 0) {
      return;
    }
    closeAll(closeables, "DataWeaveCall");
  }

  /**
   * Closes each of the closeables, then throws if any failed.
   *
   * @param closeables the resources to close, in order.
   * @param owner      the name of the class that held them, for the exception's message.
   */
  static void closeAll(List<AutoCloseable> closeables, String owner) {
    Exception primaryException = null;
    // Every closeable is attempted. The first failure becomes the cause of the thrown exception,
    // and later ones are added to it as suppressed.
    for (var closeable : closeables) {
      try {
        closeable.close();
      } catch (Exception e) {
        if (primaryException == null) {
          primaryException = e;
        } else {
          primaryException.addSuppressed(e);
        }
      }
    }
    if (primaryException != null) {
      throw new IllegalStateException("Exception while closing " + owner, primaryException);
    }
  }
}
