/*
 * Builds a canonical connectivity model from a list of DataWeave module names in two passes. First
 * it compiles a throwaway script that imports every module, with four annotation processors
 * registered on the parser so that each one collects the references of elements carrying its
 * connection, test connection, operation or trigger annotation. A fresh default engine then
 * resolves each collected reference into its inferred type and value, wraps it in a
 * DataWeaveObjectReference and hands it to the matching element loader. The resulting lists go
 * into the model builder, and only the first test connection found is kept.
 */
package com.garletia.connectivity.linkweave.api.loader.impl;

import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.loader.CanonicalConnectivityModelLoader;
import com.garletia.connectivity.linkweave.api.loader.LoaderUtils;
import com.garletia.connectivity.linkweave.api.loader.ReferencesAnnotationProcessor;
import com.garletia.connectivity.linkweave.api.model.CanonicalConnectivityModel;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.DynamicModuleComponentFactory;
import org.mule.weave.v2.runtime.ParserConfiguration;
import org.mule.weave.v2.runtime.ParserConfigurationBuilder;

public class CanonicalConnectivityModelLoaderImpl implements CanonicalConnectivityModelLoader {


    /**
     * Fully qualified annotation names the parser watches for. Each one is paired with its own
     * processor in load, so the annotation kind decides which loader later receives a reference.
     */
    private static final NameIdentifier CONNECTION =
        NameIdentifier.fromFQN("com::mulesoft::connectivity::Metadata::ConnectionElement");
    private static final NameIdentifier TEST_CONNECTION =
        NameIdentifier.fromFQN("com::mulesoft::connectivity::Metadata::TestConnectionElement");
    private static final NameIdentifier OPERATION =
        NameIdentifier.fromFQN("com::mulesoft::connectivity::Metadata::OperationElement");
    private static final NameIdentifier TRIGGER =
        NameIdentifier.fromFQN("com::mulesoft::connectivity::Metadata::TriggerElement");

    @Override
    public CanonicalConnectivityModel load(@Nullable List<String> modules) {
        // An empty list is rejected here; otherwise it would yield a script with no imports and an
        // empty model.
        if (modules == null || modules.isEmpty()) {
            throw new IllegalArgumentException("modules cannot be null or empty");
        }
        // Each annotation gets a separate processor instance so the collected references stay
        // apart. Each processor's references are read only after compile has returned.
        var operationReferencesAnnotationProcessor = new ReferencesAnnotationProcessor();
        var connectionProviderReferencesAnnotationProcessor = new ReferencesAnnotationProcessor();
        var testConnectionReferencesAnnotationProcessor = new ReferencesAnnotationProcessor();
        var triggerReferencesAnnotationProcessor = new ReferencesAnnotationProcessor();
        var parserConfiguration = new ParserConfigurationBuilder()
            .addAnnotationProcessor(OPERATION, operationReferencesAnnotationProcessor)
            .addAnnotationProcessor(CONNECTION, connectionProviderReferencesAnnotationProcessor)
            .addAnnotationProcessor(TEST_CONNECTION, testConnectionReferencesAnnotationProcessor)
            .addAnnotationProcessor(TRIGGER, triggerReferencesAnnotationProcessor)
            .build();
        // This engine exists only so that compile can drive the processors; nothing is executed
        // with it.
        var dataWeaveScriptingEngine = new DataWeaveScriptingEngine(DynamicModuleComponentFactory.apply(), parserConfiguration);

        var scriptBuilder = new StringBuilder();
        // For ["a::B", "c::D"] the script becomes "import * from a::B\nimport * from
        // c::D\n---\ntrue". The body is a trivial expression, because only the import header
        // matters.
        modules.forEach(module -> scriptBuilder
            .append("import * from ")
            .append(module)
            .append("\n"));
        scriptBuilder.append("---\n");
        scriptBuilder.append("true");

        // Compiling a script that imports every module lets the annotation processors collect the element references
        dataWeaveScriptingEngine.compile(scriptBuilder.toString());

        // The collected references are then read with a plain engine
        dataWeaveScriptingEngine = new DataWeaveScriptingEngine();

        // Operations, triggers and test connections are loaded with a null second argument; only
        // connection providers get a derived value.
        var operationLoader = new OperationLoaderImpl();
        var operations = getElementsModel(
            operationReferencesAnnotationProcessor.getReferences(),
            dataWeaveScriptingEngine,
            dor -> operationLoader.loadModel(dor, null));

        var triggerLoader = new TriggerLoaderImpl();
        var triggers = getElementsModel(
            triggerReferencesAnnotationProcessor.getReferences(),
            dataWeaveScriptingEngine,
            dor -> triggerLoader.loadModel(dor, null));

        // Test connections must be loaded before connection providers, because this same loader
        // instance is passed into ConnectionProviderLoaderImpl.
        var testConnectionLoader = new TestConnectionLoaderImpl();
        var testConnections = getElementsModel(
            testConnectionReferencesAnnotationProcessor.getReferences(),
            dataWeaveScriptingEngine,
            dor -> testConnectionLoader.loadModel(dor, null));

        // The second argument is derived from the reference path: "my::mod.Conn" becomes
        // "my-mod.Conn" after the first replace and "my-mod-Conn" after the second.
        var connectionProviderLoader = new ConnectionProviderLoaderImpl(testConnectionLoader);
        var connectionProviders = getElementsModel(
            connectionProviderReferencesAnnotationProcessor.getReferences(),
            dataWeaveScriptingEngine,
            dor -> connectionProviderLoader.loadModel(
                dor,
                dor.getPath()
                    .replace("::", "-")
                    .replace(".", "-")
            ));

        var builder = CanonicalConnectivityModel.builder();

        // Any further test connections are dropped. With none, testConnection is never set on the
        // builder.
        if (!testConnections.isEmpty()) {
            builder.testConnection(testConnections.get(0));
        }

        return builder
            .operations(operations)
            .connectionProviders(connectionProviders)
            .triggers(triggers)
            .build();
    }

    /**
     * Resolves each reference string, in order, into its inferred type and read value using the
     * given engine, then applies the loader and returns an unmodifiable list. The value is cast to
     * a Map, so a reference whose value is not a map throws ClassCastException here.
     */
    private <T> List<T> getElementsModel(
        List<String> refs,
        DataWeaveScriptingEngine engine,
        Function<DataWeaveObjectReference, T> loader
    ) {
        return refs.stream()
            .map(ref -> new DataWeaveObjectReference(
                ref,
                LoaderUtils.inferType(engine, ref),
                (Map<String, Object>) LoaderUtils.readValue(engine, ref)
            ))
            .map(loader)
            .toList();
    }


}
