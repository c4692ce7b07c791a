/*
 * Runs the functions of connector models (connection tests, operations, triggers, value providers
 * and metadata providers) by binding Java inputs to names in a DataWeave script and evaluating it
 * on one shared scripting engine. Each public method opens a fresh DataWeaveCall through call(),
 * binds its inputs, attaches a lazily built description with when, evaluates a script, and closes
 * the call with try-with-resources. Scripts whose result carries a success flag go through
 * intoOperationResult, and the kept value is then wrapped as a Content, a LazyPage, a
 * LazyTriggerPage or an eager page. Deprecated overloads build a Connection with Connection.of and
 * delegate to the Connection-based method. The config's shouldBase64EncodeTriggerState flag
 * decides whether trigger watermarks and page state are serialized inside the scripts, so the
 * state one trigger method returns matches what the others expect only if they run under the same
 * flag.
 */
package com.garletia.connectivity.linkweave.api.interpreter;

import com.garletia.connectivity.linkweave.api.LWLogger;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.model.BaseExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.Model;
import com.garletia.connectivity.linkweave.api.model.connection.BaseConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionValidationResult;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;
import com.garletia.connectivity.linkweave.api.model.operation.ResultError;
import com.garletia.connectivity.linkweave.api.model.provider.MetadataProviderModel;
import com.garletia.connectivity.linkweave.api.model.provider.ProvidedValue;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;
import com.garletia.connectivity.linkweave.api.model.trigger.NextData;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerItem;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerPage;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

/**
 * Instances hold only the engine and config in final fields; every DataWeave evaluation gets its
 * own DataWeaveCall, so no evaluation state is kept between method calls.
 */
public class ModelInterpreter {
    private final DWScriptingEngine dataWeaveEngine;
    private final ModelInterpreterConfig config;
    /**
     * Builds an eager page from a Content by first reading its Java value (Content::get) and then
     * converting the data with ProvidedValue::fromData. Because the page is built in full, the
     * Content can be closed right after apply returns, as the value provider methods do. It
     * differs from the paginated variant below only in the first builder argument, false here and
     * true there.
     */
    private static final Function<Content, ? extends Page<ProvidedValue>>
            VALUE_PROVIDER_TO_PAGE = EagerPage.<ProvidedValue> factory()
                    .getBuilderFunction(false, ProvidedValue::fromData).compose(Content::get);
    private static final Function<Content, ? extends Page<ProvidedValue>> VALUE_PROVIDER_TO_PAGE_PAGINATED = EagerPage
            .<ProvidedValue> factory().getBuilderFunction(true, ProvidedValue::fromData).compose(Content::get);

    /**
     * Uses a config built from a Builder with nothing set, so every option keeps the Builder's
     * default.
     */
    public ModelInterpreter(DWScriptingEngine dataWeaveEngine) {
        this(dataWeaveEngine, new ModelInterpreterConfig.Builder().build());
    }

    public ModelInterpreter(DWScriptingEngine engine, ModelInterpreterConfig config) {
        this.dataWeaveEngine = engine;
        this.config = config;
    }

    /**
     * @deprecated Use {@link #testConnection(TestConnectionModel, Connection)} instead.
     */
    @Deprecated(since = "1.4.0")
    public ConnectionValidationResult testConnection(BaseConnectionProviderModel connectionProviderModel,
                                                           Object connectionInfo) {
        // Passing a null model makes the main overload take the test connection from the provider,
        // because Connection.of wraps a BaseConnectionProviderModel.
        LWLogger.logInfo(
                String.format("Executing testConnection with platform managed connection with null test connection model"
                                + " for connection provider %s",
                        connectionProviderModel.getModelReference().orElse("empty")));
        // The cast is needed to pick an overload: with a bare null, both
        // testConnection(TestConnectionModel, Connection) and
        // testConnection(BaseConnectionProviderModel, Object) would accept these arguments.
        return testConnection((@Nullable TestConnectionModel) null,
                Connection.of(connectionProviderModel, connectionInfo));
    }

    /**
     * @deprecated Use {@link #testConnection(TestConnectionModel, Connection)} instead.
     */
    @Deprecated(since = "1.4.0")
    public ConnectionValidationResult testConnection(@Nullable TestConnectionModel testConnectionModel,
            BaseConnectionProviderModel connectionProviderModel,
                                                           Object connectionInfo) {
        return testConnection(testConnectionModel, Connection.of(connectionProviderModel, connectionInfo));
    }

    /**
     *
     * @param testConnectionModel
     *                                  The test connection model; may be null if
     *                                  the connection's provider is a
     *                                  BaseConnectionProviderModel. If it is null
     *                                  and the provider is a
     *                                  BaseConnectionProviderModel, then the test
     *                                  connection model will be obtained from the
     *                                  provider.
     * @param connection
     *                                  the connection object to test; includes the
     *                                  provider
     * @return the result of validating the connection
     */
    public ConnectionValidationResult testConnection(@Nullable TestConnectionModel testConnectionModel,
                                                           Connection<?> connection) {
        LWLogger.logInfo(String.format("Executing testConnection for connection provider %s",
                connection.getProvider().getModelReference().orElse("empty")));

        // Model resolution: an explicit model always wins. When it is null, a
        // BaseConnectionProviderModel supplies its own getTestConnection(). If that is also null,
        // the result is an IllegalStateException naming the provider's model reference, and
        // getModelReference itself throws if that reference is missing or empty. Any other
        // provider type with a null model is rejected with an IllegalArgumentException that names
        // the connection's class.
        if (connection.getProvider() instanceof BaseConnectionProviderModel bcpm) {
            if (testConnectionModel == null) {
                testConnectionModel = bcpm.getTestConnection();
            }
            if (testConnectionModel == null) {
                throw new IllegalStateException(
                        String.format("No 'validate' function found in %s to run a test connection",
                                getModelReference(connection.getProvider())));
            }
        } else if (testConnectionModel == null) {
            throw new IllegalArgumentException(
                    "Test connection model must not be null when connection is of " + connection.getClass());
        }

        // Both the call and the result value are resources, so Java closes them in reverse order:
        // the result first, then the call. The script invokes the model's validate function with
        // the bound connection.
        try (DataWeaveCall call = call();
                var result =
                        call.bind("connection", connection).bind("testConnection", testConnectionModel)
                                .when(() -> "testing connection " + connection.getProvider())
                                .eval("testConnection.validate(connection)")) {
            // A result without an isValid boolean is an error rather than a failed validation.
            var isValid = result.selectBoolean("isValid")
                    .orElseThrow(() -> new IllegalStateException(
                            "'validate' function did not specify if the connection is valid"));

            // On failure, the message and error are read from result.message and result.error as
            // nullable values, so either may be null in the returned failure.
            return isValid ? ConnectionValidationResult.success()
                    : ConnectionValidationResult.failure((String) result.evalToNullableJava("result.message"),
                            (String) result.evalToNullableJava("result.error"));
        }
    }

    /**
     * Adapts a validation result to the operation-result shape. Success carries a Content over an
     * empty DataWeave object. Failure carries a ResultError with the details (possibly null), the
     * message (or "Connection validation error" when absent) and the code
     * "connection-validation-error".
     */
    public OperationResult<? extends Result> toOperationResult(
            ConnectionValidationResult connectionValidationResult) {
        if (connectionValidationResult.isValid()) {
            try (DataWeaveCall call = call()) {
                return OperationResult.success(new Content(call.eval("{}")));
            }
        } else {
            ResultError error = ResultError.error(
                    connectionValidationResult.getErrorDetails().orElse(null),
                    connectionValidationResult.getErrorMessage().orElse("Connection validation error"),
                    "connection-validation-error", List.of(), null);
            return OperationResult.failure(error);
        }
    }

    /**
     * @deprecated Use {@link #executeResolveConnectionExtensions(Connection)} instead.
     */
    @Deprecated(since = "1.4.0")
    public List<Map<?, ?>> executeResolveConnectionExtensions(
            BaseConnectionProviderModel connectionProviderModel,
            Object connectionInfo) {
        return executeResolveConnectionExtensions(Connection.of(connectionProviderModel, connectionInfo));
    }

    public List<Map<?, ?>> executeResolveConnectionExtensions(Connection<?> connection) {
        // Only LWConnection connections are accepted, and this is checked before the engine is
        // used.
        if (!(connection instanceof LWConnection)) {
            throw new IllegalArgumentException("Connection must be an instance of LWConnection");
        }

        try (DataWeaveCall call = call()) {
            // The script result is cast without a check to a list of maps, so a null script result
            // comes back as null.
            return (List<Map<?, ?>>) call.bind("provider", connection.getProvider()).bind("info", connection.getInfo())
                    .when(() -> "resolving connection extensions")
                    .evalToNullableJava("provider.extensions(info)");
        }
    }

    /**
     * @deprecated Use {@link #executeOperation(Connection, BaseExecutableComponentModel, Object)} instead.
     */
    @Deprecated(since = "1.4.0")
    public OperationResult<Object> executeOperation(BaseConnectionProviderModel connectionProviderModel,
            Object connectionInfo,
                                                          BaseExecutableComponentModel<?> operationModel,
                                                          Object parameters) {
        return executeOperation(Connection.of(connectionProviderModel, connectionInfo), operationModel,
                parameters).map(v -> {
                    // A Page is returned unchanged and stays open, so the caller of this overload
                    // is responsible for it.
                    if (v instanceof Page) {
                        return v;
                    }
                    if (v instanceof Content content) {
                        // try-with-resources closes the Content once its Java value has been read.
                        // A Page is returned still open, and any other Result type is rejected.
                        try (content) {
                            return content.get();
                        }
                    }
                    throw new IllegalStateException(
                            String.format("Expected a Page or a Content, got %s", v.getClass()));
                });
    }

    public OperationResult<? extends Result> executeOperation(Connection<?> connection,
            BaseExecutableComponentModel<?> operationModel,
                                                                    Object parameters) {
        LWLogger.logInfo(String.format("Executing executeOperation %s for connection provider %s",
                operationModel.getModelReference().orElse("empty"),
                connection.getProvider().getModelReference().orElse("empty")));
        // All the work happens in the runtime's executeOperation function; this method only binds
        // the operation, its parameters and the connection.
        String scriptText = "com::mulesoft::connectivity::Runtime::executeOperation(operation, parameters, connection)";
        try (DataWeaveCall call = call()) {
            DataWeaveLiveValue result =
                    call.bind("connection", connection).bind("operation", operationModel)
                            .bind("parameters", parameters)
                            .when(() -> "executing operation '" + operationModel.getName() + "'")
                            .eval(scriptText);
            // On success, the result.value live value becomes a LazyPage for paginated operations
            // and a Content otherwise. On failure, the LazyResultError is passed through map
            // unchanged.
            return intoOperationResult(result)
                    .map(operationModel.isPaginated() ? LazyPage::new : Content::new);
        }
    }

    /**
     * @deprecated Use {@link #executeOperationNextPage(Connection, BaseExecutableComponentModel, Object)} instead.
     */
    @Deprecated(since = "1.4.0")
    public OperationResult<? extends Result> executeOperationNextPage(
            BaseConnectionProviderModel connectionProviderModel,
            Object connectionInfo, BaseExecutableComponentModel<?> operationModel,
            Object nextPageData) {
        return executeOperationNextPage(Connection.of(connectionProviderModel, connectionInfo), operationModel,
                nextPageData);
    }

    public OperationResult<? extends Result> executeOperationNextPage(Connection<?> connection,
            BaseExecutableComponentModel<?> operationModel,
                                                                            Object nextPageData) {
        LWLogger.logInfo(String.format("Executing executeOperationNextPage %s for connection provider %s",
                operationModel.getModelReference().orElse("empty"),
                connection.getProvider().getModelReference().orElse("empty")));

        // Rejected before any evaluation; the message names the model reference, or the operation
        // name when there is no reference.
        if (!operationModel.isPaginated()) {
            throw new IllegalArgumentException("Operation " + operationModel.getModelReference()
                    .orElseGet(operationModel::getName) + " is not paginated");
        }

        // nextPageData must be a Map, or the cast throws a ClassCastException. Only its "args"
        // entry is passed on as the parameters, and a missing entry binds null.
        Object parameters = ((Map<?, ?>) nextPageData).get("args");
        try (DataWeaveCall call = call()) {
            String scriptText =
                    "com::mulesoft::connectivity::Runtime::executePaginatedOperationNextPage(operation, parameters, connection)";
            DataWeaveLiveValue result = call.bind("connection", connection)
                    .bind("operation", operationModel).bind("parameters", parameters)
                    .when(() -> "executing operation '" + operationModel.getName() + "' (next page)")
                    .eval(scriptText);
            // Next pages of an operation are always wrapped as LazyPage, since only paginated
            // operations get this far.
            return intoOperationResult(result).map(LazyPage::new);
        }
    }

    /**
     * @deprecated Use {@link #executeTrigger(Connection, BaseExecutableComponentModel, Object, Object)} instead.
     */
    @Deprecated(since = "1.4.0")
    public OperationResult<TriggerPage<? extends TriggerItem>> executeTrigger(
            BaseConnectionProviderModel connectionProviderModel,
            Object connectionInfo, BaseExecutableComponentModel<?> triggerModel,
            Object watermark, Object parameters) {
        return executeTrigger(Connection.of(connectionProviderModel, connectionInfo), triggerModel, watermark,
                parameters);
    }

    public OperationResult<TriggerPage<? extends TriggerItem>> executeTrigger(Connection<?> connection,
            BaseExecutableComponentModel<?> triggerModel,
                                                                                    Object watermark,
                                                                                    Object parameters) {
        LWLogger.logInfo(String.format(
                "Executing executeTrigger %s for connection provider %s with watermark %s",
                triggerModel.getModelReference().orElse("empty"),
                connection.getProvider().getModelReference().orElse("empty"), watermark));

        // The null check runs after logging, so a null watermark is logged as "null" and then
        // fails with a NullPointerException before the engine is used.
        Objects.requireNonNull(watermark);
        try (DataWeaveCall call = call()) {
            // With the flag set, the incoming watermark is deserialized before the runtime call,
            // and the response is passed through serializeTriggerResponseIfSuccess. With the flag
            // clear, both pass through as they are. For example, with the flag false a watermark
            // of 42 reaches the trigger as 42.
            String scriptText = "do {\n" +
                    "var res = com::mulesoft::connectivity::Runtime::executeTrigger(\n" +
                    "    trigger,\n" +
                    "    if (shouldBase64EncodeTriggerState) com::mulesoft::connectivity::Runtime::deserializeObject(watermark) else watermark,\n"
                    +
                    "    parameters,\n" +
                    "    connection)\n" +
                    "---\n" +
                    "if (shouldBase64EncodeTriggerState) com::mulesoft::connectivity::Runtime::serializeTriggerResponseIfSuccess(res) else res\n"
                    +
                    "}\n";
            DataWeaveLiveValue result = call.bind("connection", connection).bind("trigger", triggerModel)
                    .bind("shouldBase64EncodeTriggerState", config.shouldBase64EncodeTriggerState())
                    .bind("watermark", watermark).bind("parameters", parameters)
                    .when(() -> "executing trigger '" + triggerModel.getName() + "'").eval(scriptText);
            // A successful trigger result is wrapped lazily as a LazyTriggerPage; a failure keeps
            // its LazyResultError.
            return intoOperationResult(result).map(LazyTriggerPage::new);
        }
    }

    /**
     * @deprecated Use {@link #executeTriggerNextPage(Connection, BaseExecutableComponentModel, NextData)} instead.
     */
    @Deprecated(since = "1.4.0")
    public OperationResult<? extends TriggerPage<? extends TriggerItem>> executeTriggerNextPage(
            BaseConnectionProviderModel connectionProviderModel,
            Object connectionInfo, BaseExecutableComponentModel<?> triggerModel,
            NextData nextData) {
        return executeTriggerNextPage(Connection.of(connectionProviderModel, connectionInfo), triggerModel,
                nextData);
    }

    public OperationResult<? extends TriggerPage<? extends TriggerItem>> executeTriggerNextPage(
            Connection<?> connection,
            BaseExecutableComponentModel<?> triggerModel, NextData nextData) {
        LWLogger.logInfo(String.format("Executing executeTriggerNextPage %s for connection provider %s",
                triggerModel.getModelReference().orElse("empty"),
                connection.getProvider().getModelReference().orElse("empty")));

        // The latest and greatest watermarks come from the next poll. The next-page state is
        // required: an empty Optional throws NoSuchElementException before any script runs.
        Serializable latestWatermarkObject = nextData.getNextPoll().getLatestWatermark();
        Serializable greatestWatermarkObject = nextData.getNextPoll().getGreatestWatermark();
        Serializable nextPageObject = nextData.getNextPage().orElseThrow();

        try (DataWeaveCall call = call()) {
            // Each of the three bound state values is deserialized only when the flag is set. Only
            // the args field of the page state is handed to the runtime as parameters, which
            // mirrors how executeOperationNextPage takes the "args" entry in Java.
            String scriptText = "do {\n" +
                    "var res = com::mulesoft::connectivity::Runtime::executeTriggerNextPage(\n" +
                    "    trigger,\n" +
                    "    if (shouldBase64EncodeTriggerState) com::mulesoft::connectivity::Runtime::deserializeObject(serializedWatermark) else serializedWatermark,\n"
                    +
                    "    if (shouldBase64EncodeTriggerState) com::mulesoft::connectivity::Runtime::deserializeObject(serializedPartialGreatestWatermark) else serializedPartialGreatestWatermark,\n"
                    +
                    "    (if (shouldBase64EncodeTriggerState) com::mulesoft::connectivity::Runtime::deserializeObject(serializedParameters) else serializedParameters).args,\n"
                    +
                    "    connection)\n" +
                    "---\n" +
                    "if (shouldBase64EncodeTriggerState) com::mulesoft::connectivity::Runtime::serializeTriggerResponseIfSuccess(res) else res\n"
                    +
                    "}\n";
            DataWeaveLiveValue result = call.bind("connection", connection).bind("trigger", triggerModel)
                    .bind("shouldBase64EncodeTriggerState", config.shouldBase64EncodeTriggerState())
                    .bind("serializedWatermark", latestWatermarkObject)
                    .bind("serializedPartialGreatestWatermark", greatestWatermarkObject)
                    .bind("serializedParameters", nextPageObject)
                    .when(() -> "executing trigger '" + triggerModel.getName() + "' (next page)")
                    .eval(scriptText);
            return intoOperationResult(result).map(LazyTriggerPage::new);
        }
    }

    /**
     * No connection is bound here; the comparison uses only the trigger model and the two
     * watermarks, each deserialized when the flag is set.
     */
    public int executeTriggerCompareWatermark(BaseExecutableComponentModel<?> triggerModel,
                                                    Serializable watermark,
                                                    Serializable otherWatermark) {
        LWLogger
                .logInfo(
                        String.format(
                                "Executing executeTriggerCompareWatermark for trigger %s for params %s and %s",
                                triggerModel.getModelReference().orElse("empty"), watermark, otherWatermark));
        try (DataWeaveCall call = call()) {
            String scriptText =
                    "com::mulesoft::connectivity::Runtime::executeTriggerCompareWatermark(\n" +
                    "  trigger,\n" +
                    "  if (shouldBase64EncodeTriggerState) com::mulesoft::connectivity::Runtime::deserializeObject(arg1) else arg1,\n"
                    +
                    "  if (shouldBase64EncodeTriggerState) com::mulesoft::connectivity::Runtime::deserializeObject(arg2) else arg2\n"
                    +
                    ")\n";
            // The script's Java result is turned into text and parsed, so it must print as a plain
            // integer. A value whose toString is "-1" gives -1, while text such as "1.0" throws
            // NumberFormatException.
            return Integer.parseInt(call.bind("trigger", triggerModel).bind("arg1", watermark)
                    .bind("arg2", otherWatermark).bind("shouldBase64EncodeTriggerState", config.shouldBase64EncodeTriggerState())
                    .when(() -> "executing trigger '" + triggerModel.getName() + "' watermark comparison")
                    .evalToJava(scriptText).toString());
        }
    }

    /**
     * @deprecated Use {@link #getInitialWatermark(Connection, BaseExecutableComponentModel, Object)} instead.
     */
    @Deprecated(since = "1.4.0")
    public Serializable getInitialWatermark(BaseConnectionProviderModel connectionProviderModel,
            Object connectionInfo,
                                            BaseExecutableComponentModel<?> triggerModel, Object parameters) {
        return getInitialWatermark(Connection.of(connectionProviderModel, connectionInfo), triggerModel,
                parameters);
    }

    /**
     * Produces the first watermark for a trigger; under the flag it is serialized, which is the
     * form executeTrigger deserializes under the same flag.
     */
    public Serializable getInitialWatermark(Connection<?> connection,
            BaseExecutableComponentModel<?> triggerModel,
                                            Object parameters) {
        LWLogger.logInfo(String.format("Executing getInitialWatermark for trigger %s for connection provider %s",
                triggerModel.getModelReference().orElse("empty"),
                connection.getProvider().getModelReference().orElse("empty")));

        try (DataWeaveCall call = call()) {
            String scriptText =
                    "do {\n" +
                            "var w = com::mulesoft::connectivity::Runtime::getInitialWatermark(trigger, parameters, connection)\n"
                            +
                            "---\n" +
                            "if (shouldBase64EncodeTriggerState) com::mulesoft::connectivity::Runtime::serializeObject(w) else w\n"
                            +
                            "}\n";
            // The evaluated value is cast to Serializable, so a result that is not Serializable
            // fails with a ClassCastException.
            return (Serializable) call.bind("connection", connection).bind("trigger", triggerModel)
                    .bind("shouldBase64EncodeTriggerState", config.shouldBase64EncodeTriggerState())
                    .bind("parameters", parameters)
                    .when(() -> "getting trigger '" + triggerModel.getName() + "' initial watermark")
                    .evalToJava(scriptText);
        }
    }

    /**
     * @deprecated Use {@link #executeValueProvider(Connection, ValueProviderModel, Object)} instead.
     */
    @Deprecated(since = "1.4.0")
    public OperationResult<Page<ProvidedValue>> executeValueProvider(
            ConnectionProviderModel connectionProviderModel,
            Object connectionInfo, ValueProviderModel valueProviderModel,
            Object parameters) {
        return executeValueProvider(Connection.of(connectionProviderModel, connectionInfo), valueProviderModel,
                parameters);
    }

    public OperationResult<Page<ProvidedValue>> executeValueProvider(Connection<?> connection,
            ValueProviderModel valueProviderModel,
                                                                           Object parameters) {
        LWLogger.logInfo(String.format("Executing executeValueProvider for %s for connection provider %s",
                valueProviderModel.getModelReference().orElse("empty"),
                connection.getProvider().getModelReference().orElse("empty")));

        try (DataWeaveCall call = call()) {
            String script;
            // The flag is read once and used both to choose the script and, inside the lambda, to
            // choose the page builder, so the two always agree.
            boolean isPaginated = valueProviderModel.isPaginated();
            if (isPaginated) {
                script =
                        "com::mulesoft::connectivity::Runtime::executePaginatedValueProvider(valueProvider, parameters, connection)";
            } else {
                script =
                        "com::mulesoft::connectivity::Runtime::executeValueProvider(valueProvider, parameters, connection)";
            }
            return intoOperationResult(call.bind("connection", connection)
                    .bind("valueProvider", valueProviderModel).bind("parameters", parameters)
                    .when(() -> "executing value provider '" + valueProviderModel.getName() + "'")
                    .eval(script)).map(lv -> {
                        // The eager page builder reads the Content in full, so closing it here
                        // leaves the returned page holding only the converted ProvidedValue items.
                        try (Content c = new Content(lv)) {
                            return isPaginated ? VALUE_PROVIDER_TO_PAGE_PAGINATED.apply(c)
                                    : VALUE_PROVIDER_TO_PAGE.apply(c);
                        }
                    });
        }
    }

    /**
     * @deprecated Use {@link #executeValueProviderNextPage(Connection, ValueProviderModel, Object)} instead.
     */
    @Deprecated(since = "1.4.0")
    public OperationResult<Page<ProvidedValue>> executeValueProviderNextPage(
            ConnectionProviderModel connectionProviderModel,
            Object connectionInfo, ValueProviderModel valueProviderModel,
            Object nextPageData) {
        return executeValueProviderNextPage(Connection.of(connectionProviderModel, connectionInfo),
                valueProviderModel, nextPageData);
    }

    public OperationResult<Page<ProvidedValue>> executeValueProviderNextPage(Connection<?> connection,
            ValueProviderModel valueProviderModel,
                                                                                   Object nextPageData) {
        LWLogger.logInfo(String.format("Executing executeValueProviderNextPage for %s for connection provider %s",
                valueProviderModel.getModelReference().orElse("empty"),
                connection.getProvider().getModelReference().orElse("empty")));

        try (DataWeaveCall call = call()) {
            // As with operation next pages, nextPageData must be a Map and only its "args" entry
            // becomes the parameters. The paginated script and builder are always used.
            Object parameters = ((Map<?, ?>) nextPageData).get("args");
            String scriptText =
                    "com::mulesoft::connectivity::Runtime::executePaginatedValueProviderNextPage(valueProvider, parameters, connection)";
            return intoOperationResult(call.bind("connection", connection)
                    .bind("valueProvider", valueProviderModel).bind("parameters", parameters)
                    .when(() -> "executing value provider '" + valueProviderModel.getName() + "' (next page)")
                    .eval(scriptText)).map(lv -> {
                        try (Content c = new Content(lv)) {
                            return VALUE_PROVIDER_TO_PAGE_PAGINATED.apply(c);
                        }
                    });
        }
    }

    /**
     * @deprecated Use {@link #executeMetadataProvider(Connection, MetadataProviderModel, Object)} instead.
     */
    @Deprecated(since = "1.4.0")
    public OperationResult<DWType> executeMetadataProvider(ConnectionProviderModel connectionProviderModel,
            Object connectionInfo,
                                                                 MetadataProviderModel metadataProviderModel,
                                                                 Object parameters) {

        return executeMetadataProvider(Connection.of(connectionProviderModel, connectionInfo),
                metadataProviderModel, parameters);
    }

    public OperationResult<DWType> executeMetadataProvider(Connection<?> connection,
            MetadataProviderModel metadataProviderModel,
                                                                 Object parameters) {
        LWLogger.logInfo(String.format("Executing executeMetadataProvider for %s for connection provider %s",
                metadataProviderModel.getModelReference().orElse("empty"),
                connection.getProvider().getModelReference().orElse("empty")));

        try (DataWeaveCall call = call()) {
            String scriptText =
                    "com::mulesoft::connectivity::Runtime::executeMetadataProvider(metadataProvider, parameters, connection)";
            return intoOperationResult(call.bind("connection", connection)
                    .bind("metadataProvider", metadataProviderModel).bind("parameters", parameters)
                    .when(() -> "executing metadata provider '" + metadataProviderModel.getName() + "'")
                    .eval(scriptText)).map(v -> {
                        // The metadata result must be a non-null Map, or a NullPointerException
                        // with the given message is thrown. transformTypeReference is passed as
                        // the callback that resolves any type references inside it.
                        try (Content c = new Content(v)) {
                            return TypeUtils.resolveConcreteWeaveType(this::transformTypeReference,
                                    (Map<?, ?>) Objects.requireNonNull(c.get(), "metadata provider result is null"));
                        }
                    });
        }
    }

    /**
     * Both an absent reference and an empty string are treated as missing. For example, a
     * reference of "" throws the same IllegalStateException as none at all.
     */
    static String getModelReference(Model model) {
        return model.getModelReference().filter(Predicate.not(String::isEmpty)).orElseThrow(
                () -> new IllegalStateException("Model must have a valid selector set as model reference"));
    }

    /**
     * The reference text is placed as it is into the script as the argument to transform, so it
     * must be a valid DataWeave expression. The %% in the format produces a literal %dw header.
     * Resolution can recurse through TypeUtils.resolveWeaveType with this same method as the
     * callback, and each nested reference opens its own call.
     */
    private DWType transformTypeReference(String typeReference) {
        String script = String.format("%%dw 2.7\n" + "import transform from com::mulesoft::connectivity::metadata::Builder\n"
                + "---\n" + "transform(%s)\n", typeReference);
        try (DataWeaveCall call = call()) {
            Map<?, ?> typeValueDef = (Map<?, ?>) call.evalToJava(script);
            return TypeUtils.resolveWeaveType(this::transformTypeReference, typeValueDef);
        }
    }

    // On success the live value is closed and only "result.value" is kept; on failure it is handed to the error.
    private static OperationResult<DataWeaveLiveValue> intoOperationResult(DataWeaveLiveValue liveValue) {
        // A result without a success boolean throws NoSuchElementException instead of being
        // treated as a failure.
        if (liveValue.selectBoolean("success").orElseThrow()) {
            // The value is taken from the parent live value before the parent is closed.
            DataWeaveLiveValue value = liveValue.eval("result.value");
            liveValue.close();
            return OperationResult.success(value);
        }
        // The live value is not closed here, because the LazyResultError keeps it to read the
        // error from later.
        return OperationResult.failure(new LazyResultError(liveValue));
    }

    /**
     * Each call gets a new DataWeaveCall over the shared engine and config. The caller owns it and
     * must close it; every use in this class does so with try-with-resources.
     */
    DataWeaveCall call() {
        return new DataWeaveCall(config, dataWeaveEngine);
    }
}
