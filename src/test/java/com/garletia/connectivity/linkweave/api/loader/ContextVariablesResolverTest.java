/*
 * Tests ContextVariablesResolver.resolveContextVariablesOnInput, which takes a DataWeave type and
 * returns provider references keyed by field selector path, or throws InvalidConnectorException
 * when a provider argument or context variable cannot be resolved. The input types are built in
 * two ways. Some tests infer the type of a script's result with DWScriptingEngine. Others load a
 * type catalog from source and fetch a named type. Success cases check the returned map by
 * selector key, and failure cases match the start of the exception message.
 */
package com.garletia.connectivity.linkweave.api.loader;

import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;

import java.util.Map;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.impl.ts.catalog.DefaultDWTypeCatalog;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.catalog.DWTypeCatalog;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

/**
 * Each test builds its own type and makes one static call to the resolver, so the tests share no
 * state and do not depend on the order they run in.
 */
class ContextVariablesResolverTest {

    @Test
    public void testMissingVariable() {
        // @With binds the context variable "existing" to "/". The argument "#missing" uses the '#'
        // prefix to name a context variable, and no such variable is bound.
        String script = "%dw 2.8\n" +
                "@AnnotationTarget(targets = [\"KeyType\", \"Type\", \"TypeExpression\"])\n" +
                "@Metadata(key = \"valueProvider\")\n" +
                "annotation ValueProvider(value: ProviderDescription)\n" +
                "\n" +
                "@AnnotationTarget(targets = [\"KeyType\", \"Type\", \"TypeExpression\"])\n" +
                "@Metadata(key = \"with\")\n" +
                "annotation With(value: ContextBinding)\n" +
                "\n" +
                "type ProviderDescription = {\n" +
                "  name: String,\n" +
                "  args?: ContextBinding\n" +
                "}\n" +
                "\n" +
                "type ContextBinding = Dictionary<String>\n" +
                "\n" +
                "type A = @With(value = { existing: \"/\" }) {\n" +
                "    \"property\": @ValueProvider(value = {\"name\": \"vp\", \"arguments\": {\"x\":\"#missing\"} }) String\n" +
                "}\n" +
                "var a: A = {\n" +
                "        property: \"hola\"\n" +
                "}\n" +
                "---\n" +
                "a";
        // The type of "a" is inferred so the annotations on A are kept; get() throws if inference
        // yields nothing.
        DWType weaveType = DWScriptingEngine.builder().build().inferDWTypeOf(script).get();
        // assertThrows returns the thrown exception so its message can be inspected, and it fails
        // the test if nothing is thrown or if a different exception type is thrown.
        InvalidConnectorException ex = Assertions.assertThrows(InvalidConnectorException.class, () -> {
            // The call runs inside the lambda so the exception is raised within assertThrows
            // instead of escaping the test method.
            ContextVariablesResolver.resolveContextVariablesOnInput(weaveType);
        });
        // startsWith allows trailing text. The message must name the missing variable, the field
        // path "/property" and the variables in scope.
        MatcherAssert.assertThat(ex.getMessage(), Matchers.startsWith("There's no context variable 'missing' defined at this point: /property. Available variables: [existing]"));
    }

    /**
     * Only termination is checked here, so the returned map's contents are not asserted.
     */
    @Test
    public void doesNotCrashOnRecursiveTypes() {
        // A refers to itself through "aa", so the resolver must stop rather than recurse without
        // end.
        DWTypeCatalog catalog = DefaultDWTypeCatalog.loader().fromCatalog("%dw 2.0\n" +
                "type A = {\n" +
                "    aa : A\n" +
                "}");
        // getType returns an Optional, and orElseThrow raises NoSuchElementException during setup
        // if the catalog did not define A, before the resolver is ever called.
        DWType dataWeaveType = catalog.getType("A").orElseThrow();
        // A stack overflow or any other throwable from endless recursion through aa makes this
        // assertion fail instead of letting the test pass silently.
        Assertions.assertDoesNotThrow(() -> {
            ContextVariablesResolver.resolveContextVariablesOnInput(dataWeaveType);
        });
    }

    /**
     * The type comes from a catalog rather than from script inference, so no value of the type has
     * to be written.
     */
    @Test
    public void resolveContextVariablesInIntersection() {
        // The provider sits on a field of the second operand of an intersection. After merging, it
        // must still be found under the record's path.
        DWTypeCatalog catalog = DefaultDWTypeCatalog.loader().fromCatalog("%dw 2.8\n" +
                "@AnnotationTarget(targets = [\"KeyType\", \"Type\", \"TypeExpression\"])\n" +
                "@Metadata(key = \"metadataProvider\")\n" +
                "annotation MetadataProvider(value: ProviderDescription)\n" +
                "\n" +
                "type ProviderDescription = {\n" +
                "  name: String,\n" +
                "  args?: ContextBinding\n" +
                "}\n" +
                "\n" +
                "type ContextBinding = Dictionary<String>\n" +
                "\n" +
                "type NestedDynamicFieldParameters = {\n" +
                "    record: { id: Number} &\n" +
                "            { dynamicField: @MetadataProvider(value = { name: \"nestedDynamicFieldProvider\" }) Object}\n" +
                "}");
        // NestedDynamicFieldParameters has no @With and its provider has no arguments, so the call
        // is expected to return normally without any context-variable checks.
        DWType dataWeaveType = catalog.getType("NestedDynamicFieldParameters").orElseThrow();
        // The map is looked up by key, so this passes only if ObjectFieldSelector.create builds a
        // key equal to the one the resolver stored for the merged field.
        Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> references = ContextVariablesResolver.resolveContextVariablesOnInput(dataWeaveType);
        // The key is the path through the merged object, "/record/dynamicField", not a path into
        // either operand alone.
        Assertions.assertNotNull(references.get(ObjectFieldSelector.create("/record/dynamicField")));
    }

    /**
     * This checks that one field path can hold both kinds of provider at once, so one annotation
     * must not replace the other in the returned map.
     */
    @Test
    public void keepsBothProvidersOfAnObject() {
        // The object carries a metadata provider and a value provider: both are kept under its path.
        DWTypeCatalog catalog = DefaultDWTypeCatalog.loader().fromCatalog("%dw 2.8\n" +
                "@AnnotationTarget(targets = [\"KeyType\", \"Type\", \"TypeExpression\"])\n" +
                "@Metadata(key = \"metadataProvider\")\n" +
                "annotation MetadataProvider(value: ProviderDescription)\n" +
                "\n" +
                "@AnnotationTarget(targets = [\"KeyType\", \"Type\", \"TypeExpression\"])\n" +
                "@Metadata(key = \"valueProvider\")\n" +
                "annotation ValueProvider(value: ProviderDescription)\n" +
                "\n" +
                "type ProviderDescription = {\n" +
                "  name: String\n" +
                "}\n" +
                "\n" +
                "type A = {\n" +
                "    record: @MetadataProvider(value = { name: \"mp\" }) @ValueProvider(value = { name: \"vp\" }) Object\n" +
                "}");
        // If no entry exists for "/record", get returns null and the next line fails with a
        // NullPointerException instead of an assertion message.
        ExecutableComponentModel.ProviderReferences record = ContextVariablesResolver
                .resolveContextVariablesOnInput(catalog.getType("A").orElseThrow()).get(ObjectFieldSelector.create("/record"));
        // getMetadataProvider returns an Optional, and orElseThrow fails the test if the metadata
        // provider was dropped while the annotations were collected.
        Assertions.assertEquals("mp", record.getMetadataProvider().orElseThrow().getName());
        // The value provider is checked separately, so losing either annotation fails the test.
        Assertions.assertEquals("vp", record.getValueProvider().orElseThrow().getName());
    }

    @Test
    public void badContextVar() {
        // "z" is bound to the selector "/missing", which A does not have, so the error is reported
        // against the variable, not the argument.
        String script = "%dw 2.8\n" +
                "@AnnotationTarget(targets = [\"KeyType\", \"Type\", \"TypeExpression\"])\n" +
                "@Metadata(key = \"valueProvider\")\n" +
                "annotation ValueProvider(value: ProviderDescription)\n" +
                "\n" +
                "@AnnotationTarget(targets = [\"KeyType\", \"Type\", \"TypeExpression\"])\n" +
                "@Metadata(key = \"with\")\n" +
                "annotation With(value: ContextBinding)\n" +
                "\n" +
                "type ProviderDescription = {\n" +
                "  name: String,\n" +
                "  args?: ContextBinding\n" +
                "}\n" +
                "\n" +
                "type ContextBinding = Dictionary<String>\n" +
                "\n" +
                "type A = @With(value = { z: \"/missing\" }) {\n" +
                "    \"property\": @ValueProvider(value = {\"name\": \"vp\", \"arguments\": {\"x\": \"#z\"} }) String\n" +
                "}\n" +
                "var a: A = {\n" +
                "        property: \"hola\"\n" +
                "}\n" +
                "---\n" +
                "a";
        // As in testMissingVariable, the type is inferred from the script's result "a", so the
        // annotations declared on A reach the resolver.
        DWType weaveType = DWScriptingEngine.builder().build().inferDWTypeOf(script).get();
        // Binding z itself is invalid, so the exception is expected even though the argument "#z"
        // names a variable that is in scope.
        InvalidConnectorException ex = Assertions.assertThrows(InvalidConnectorException.class, () -> {
            ContextVariablesResolver.resolveContextVariablesOnInput(weaveType);
        });
        // The prefix names the variable 'z' and the type A, which tells this case apart from the
        // parameter error in badArgument, where the same selector is reported against the
        // parameter.
        MatcherAssert.assertThat(ex.getMessage(), Matchers.startsWith("Context variable 'z': Selector '/missing' doesn't exist in the type: A"));
    }


    /**
     * The With annotation is still declared but never applied, so any error must come from the
     * argument value itself.
     */
    @Test
    public void badArgument() {
        // There is no @With here. The argument "/missing" is a plain selector and is checked
        // directly against A.
        String script = "%dw 2.8\n" +
                "@AnnotationTarget(targets = [\"KeyType\", \"Type\", \"TypeExpression\"])\n" +
                "@Metadata(key = \"valueProvider\")\n" +
                "annotation ValueProvider(value: ProviderDescription)\n" +
                "\n" +
                "@AnnotationTarget(targets = [\"KeyType\", \"Type\", \"TypeExpression\"])\n" +
                "@Metadata(key = \"with\")\n" +
                "annotation With(value: ContextBinding)\n" +
                "\n" +
                "type ProviderDescription = {\n" +
                "  name: String,\n" +
                "  args?: ContextBinding\n" +
                "}\n" +
                "\n" +
                "type ContextBinding = Dictionary<String>\n" +
                "\n" +
                "type A = {\n" +
                "    \"property\": @ValueProvider(value = {\"name\": \"vp\", \"arguments\": {\"x\": \"/missing\"} }) String\n" +
                "}\n" +
                "var a: A = {\n" +
                "        property: \"hola\"\n" +
                "}\n" +
                "---\n" +
                "a";
        // get() on the inference result throws if the script's type cannot be inferred, so a
        // broken script fails here rather than inside the resolver.
        DWType weaveType = DWScriptingEngine.builder().build().inferDWTypeOf(script).get();
        // A selector argument that points outside A must be rejected with the same exception type
        // used for context-variable errors.
        InvalidConnectorException ex = Assertions.assertThrows(InvalidConnectorException.class, () -> {
            ContextVariablesResolver.resolveContextVariablesOnInput(weaveType);
        });
        // The message names the parameter 'x' rather than a context variable, because "/missing"
        // carries no '#' prefix and is checked as a selector against A.
        MatcherAssert.assertThat(ex.getMessage(), Matchers.startsWith("Value passed into parameter selector 'x': Selector '/missing' doesn't exist in the type: A"));
    }
}
