/*
 * Tests that error definitions declared in a loaded connector module show up on operation and
 * trigger models. For each, the whole error output type must simplify to an object type, and the
 * list of error models must have the expected count, order, data types, kind and single category.
 * The six tests form three pairs, each pairing an operation with a trigger that has the same
 * expectations, so both loading paths are held to identical results. Every test reads from one
 * module held in a shared static field, and no test changes it, so the tests do not depend on each
 * other's order.
 */
package com.garletia.connectivity.linkweave.api.model;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.instanceOf;

import com.garletia.connectivity.linkweave.api.loader.WeaveTypeSimplifier;
import com.garletia.connectivity.linkweave.api.model.operation.ErrorModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;
import com.garletia.connectivity.linkweave.connector.TestConnectorModel;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.NumberType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.StringType;

/**
 * The linkWeaveLoader used in the static initializer is not declared here; it must be reachable as
 * a static member from the base test class, because it is used before any instance exists.
 */
public class ErrorsDefinitionTest extends AbstractConnectivityModelTest {

    /**
     * Loaded once and shared by every test; if the module fails to load, every test in the class
     * fails.
     */
    private static final TestConnectorModel connectorModel =
            linkWeaveLoader.loadModule("error::Connector");


    /**
     * Single-definition case for an operation: the list must hold exactly one entry of kind LEFT
     * whose data type is a number.
     */
    @Test
    void errorValueWithOneErrorTypeOperation() {
        final OperationModel operation = connectorModel.getOperation("errorValueWithOneErrorType");
        final List<ErrorModel> errorModels = operation.getErrorDefinitions();
        // Only the combined error output type goes through WeaveTypeSimplifier, so any form that
        // simplifies to an object passes. The per-entry data types below are checked raw, so they
        // must already be the plain tooling type classes.
        assertThat(WeaveTypeSimplifier.simplifyWeaveType(operation.getErrorOutputType().getDataType()), instanceOf(ObjectType.class));
        // The size is asserted before get(0), so a missing definition fails as an assertion here
        // instead of throwing an index exception on the next lines.
        assertThat(errorModels.size(), equalTo(1));

        ErrorModel errorModel = errorModels.get(0);
        assertThat(errorModel.getErrorType().getDataType(), instanceOf(NumberType.class));
        assertThat(errorModel.getCategories().size(), equalTo(1));
        // The kind is compared as a plain string, so spelling and case must match exactly.
        assertThat(errorModel.getKind(), equalTo("LEFT"));
        assertThat(errorModel.getCategories().get(0), equalTo("INVALID_PARAMETER"));
    }

    /**
     * Mirrors the single-definition operation test, but fetches the definitions through a trigger,
     * expecting the same single LEFT number entry.
     */
    @Test
    void errorValueWithOneErrorTypeTrigger() {
        final TriggerModel trigger = connectorModel.getTrigger("getUsersTriggerOneErrorTypes");
        final List<ErrorModel> errorModels = trigger.getErrorDefinitions();
        assertThat(WeaveTypeSimplifier.simplifyWeaveType(trigger.getErrorOutputType().getDataType()), instanceOf(ObjectType.class));
        assertThat(errorModels.size(), equalTo(1));

        ErrorModel errorModel = errorModels.get(0);
        assertThat(errorModel.getErrorType().getDataType(), instanceOf(NumberType.class));
        assertThat(errorModel.getCategories().size(), equalTo(1));
        assertThat(errorModel.getKind(), equalTo("LEFT"));
        assertThat(errorModel.getCategories().get(0), equalTo("INVALID_PARAMETER"));
    }

    /**
     * Order matters here: both entries share the number type and the INVALID_PARAMETER category,
     * so only their kinds tell them apart. A list returned as RIGHT then LEFT fails at index 0.
     */
    @Test
    void errorValueWithMultipleErrorTypesOperation() {
        final OperationModel operation = connectorModel.getOperation("errorValueWithMultipleErrorTypes");
        final List<ErrorModel> errorModels = operation.getErrorDefinitions();
        assertThat(WeaveTypeSimplifier.simplifyWeaveType(operation.getErrorOutputType().getDataType()), instanceOf(ObjectType.class));
        assertThat(errorModels.size(), equalTo(2));

        ErrorModel errorModel = errorModels.get(0);
        assertThat(errorModel.getErrorType().getDataType(), instanceOf(NumberType.class));
        assertThat(errorModel.getCategories().size(), equalTo(1));
        assertThat(errorModel.getKind(), equalTo("LEFT"));
        assertThat(errorModel.getCategories().get(0), equalTo("INVALID_PARAMETER"));

        // Reassigning the same local keeps each block's assertions identical in shape; only the
        // index and the expected kind change.
        errorModel = errorModels.get(1);
        assertThat(errorModel.getErrorType().getDataType(), instanceOf(NumberType.class));
        assertThat(errorModel.getCategories().size(), equalTo(1));
        assertThat(errorModel.getKind(), equalTo("RIGHT"));
        assertThat(errorModel.getCategories().get(0), equalTo("INVALID_PARAMETER"));
    }

    /**
     * Same two-entry expectation as the operation test, read from a trigger definition.
     */
    @Test
    void errorValueWithMultipleErrorTypesTrigger() {
        final TriggerModel trigger = connectorModel.getTrigger("getUsersTriggerMultipleErrorTypes");
        final List<ErrorModel> errorModels = trigger.getErrorDefinitions();
        assertThat(WeaveTypeSimplifier.simplifyWeaveType(trigger.getErrorOutputType().getDataType()), instanceOf(ObjectType.class));
        assertThat(errorModels.size(), equalTo(2));

        ErrorModel errorModel = errorModels.get(0);
        assertThat(errorModel.getErrorType().getDataType(), instanceOf(NumberType.class));
        assertThat(errorModel.getCategories().size(), equalTo(1));
        assertThat(errorModel.getKind(), equalTo("LEFT"));
        assertThat(errorModel.getCategories().get(0), equalTo("INVALID_PARAMETER"));

        errorModel = errorModels.get(1);
        assertThat(errorModel.getErrorType().getDataType(), instanceOf(NumberType.class));
        assertThat(errorModel.getCategories().size(), equalTo(1));
        assertThat(errorModel.getKind(), equalTo("RIGHT"));
        assertThat(errorModel.getCategories().get(0), equalTo("INVALID_PARAMETER"));
    }

    /**
     * Extends the two-entry case with a third definition of a different shape, to check that
     * entries which are neither LEFT nor RIGHT are kept in the list and come after the others.
     */
    @Test
    void multipleErrorValuesWithMultipleErrorTypesOperation() {
        final OperationModel operation = connectorModel.getOperation("multipleErrorValuesWithMultipleErrorTypes");
        final List<ErrorModel> errorModels = operation.getErrorDefinitions();
        assertThat(WeaveTypeSimplifier.simplifyWeaveType(operation.getErrorOutputType().getDataType()), instanceOf(ObjectType.class));
        assertThat(errorModels.size(), equalTo(3));

        ErrorModel errorModel = errorModels.get(0);
        assertThat(errorModel.getErrorType().getDataType(), instanceOf(NumberType.class));
        assertThat(errorModel.getCategories().size(), equalTo(1));
        assertThat(errorModel.getKind(), equalTo("LEFT"));
        assertThat(errorModel.getCategories().get(0), equalTo("INVALID_PARAMETER"));

        errorModel = errorModels.get(1);
        assertThat(errorModel.getErrorType().getDataType(), instanceOf(NumberType.class));
        assertThat(errorModel.getCategories().size(), equalTo(1));
        assertThat(errorModel.getKind(), equalTo("RIGHT"));
        assertThat(errorModel.getCategories().get(0), equalTo("INVALID_PARAMETER"));

        errorModel = errorModels.get(2);
        // Unlike the first two entries, this one must carry a string data type, so a loader that
        // gave every entry the same type would fail here.
        assertThat(errorModel.getErrorType().getDataType(), instanceOf(StringType.class));
        assertThat(errorModel.getCategories().size(), equalTo(1));
        assertThat(errorModel.getKind(), equalTo("UNKNOWN"));
        // The category list must still have size one, with that single entry equal to the empty
        // string. A loader returning an empty category list fails the size check just above.
        assertThat(errorModel.getCategories().get(0), equalTo(""));
    }

    /**
     * Trigger counterpart of the three-entry operation test; any difference in how triggers
     * collect error definitions shows up as a mismatch in count, order, kind or category.
     */
    @Test
    void multipleErrorValuesWithMultipleErrorTypesTrigger() {
        final TriggerModel trigger = connectorModel.getTrigger("getUsersTriggerMultipleValuesMultipleErrorTypes");
        final List<ErrorModel> errorModels = trigger.getErrorDefinitions();
        assertThat(WeaveTypeSimplifier.simplifyWeaveType(trigger.getErrorOutputType().getDataType()), instanceOf(ObjectType.class));
        assertThat(errorModels.size(), equalTo(3));

        ErrorModel errorModel = errorModels.get(0);
        assertThat(errorModel.getErrorType().getDataType(), instanceOf(NumberType.class));
        assertThat(errorModel.getCategories().size(), equalTo(1));
        assertThat(errorModel.getKind(), equalTo("LEFT"));
        assertThat(errorModel.getCategories().get(0), equalTo("INVALID_PARAMETER"));

        errorModel = errorModels.get(1);
        assertThat(errorModel.getErrorType().getDataType(), instanceOf(NumberType.class));
        assertThat(errorModel.getCategories().size(), equalTo(1));
        assertThat(errorModel.getKind(), equalTo("RIGHT"));
        assertThat(errorModel.getCategories().get(0), equalTo("INVALID_PARAMETER"));

        errorModel = errorModels.get(2);
        assertThat(errorModel.getErrorType().getDataType(), instanceOf(StringType.class));
        assertThat(errorModel.getCategories().size(), equalTo(1));
        assertThat(errorModel.getKind(), equalTo("UNKNOWN"));
        // As in the operation test, the third entry must have exactly one category, and it must be
        // the empty string.
        assertThat(errorModel.getCategories().get(0), equalTo(""));
    }
}
