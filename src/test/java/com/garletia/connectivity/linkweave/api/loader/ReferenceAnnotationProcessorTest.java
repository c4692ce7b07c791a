/*
 * Registers one ReferencesAnnotationProcessor for the OperationElement annotation on a DataWeave
 * engine. It then compiles a script that imports referenceProcessor::Module, which lets the
 * processor see the annotated elements. The test checks the references the processor collected.
 * The processor is static and filled once in @BeforeAll, so the test reads state left by that
 * compile.
 */
package com.garletia.connectivity.linkweave.api.loader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

public class ReferenceAnnotationProcessorTest {

    private static final ReferencesAnnotationProcessor referencesAnnotationProcessor = new ReferencesAnnotationProcessor();

    @BeforeAll
    public static void init() {
        DWScriptingEngine dataWeaveScriptingEngine =
                DWScriptingEngine
                        .builder()
                        .withAnnotationProcessor("com::mulesoft::connectivity::Metadata::OperationElement", referencesAnnotationProcessor)
                        .build();
        // The script body is only "true"; it is the import that makes the engine compile the
        // module and run the annotation processor.
        dataWeaveScriptingEngine.compileDWScript("import * from referenceProcessor::Module\n---\ntrue");
    }

    @Test
    public void obtainOperationReferences() {
        List<String> operationReferences = referencesAnnotationProcessor.getReferences();
        Set<String> references = new HashSet<>(operationReferences);

        // The list has 5 entries and the set contains the 5 distinct names below, so the list
        // holds exactly these references, each once.
        MatcherAssert.assertThat(operationReferences.size(), Matchers.equalTo(5));

        Assertions.assertTrue(references.contains("referenceProcessor::Module::operations.operationValue"));
        Assertions.assertTrue(references.contains("referenceProcessor::Module::operations.operationRef"));
        Assertions.assertTrue(references.contains("referenceProcessor::Module::getAccountsPaginated"));
        Assertions.assertTrue(references.contains("referenceProcessor::Module::getAccounts"));
        Assertions.assertTrue(references.contains("referenceProcessor::Module::operationElement"));
    }

}
