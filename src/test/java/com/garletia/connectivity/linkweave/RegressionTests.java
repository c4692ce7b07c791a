/*
 * Checks that DataWeave type inference keeps separately declared types apart even when their
 * shapes match, with each type keeping its own format metadata. Each test infers the type of a
 * script whose result is a record of typed fields and expects an ObjectType. It then fetches each
 * field's type by name and asserts that the types are distinct instances whose format metadata
 * matches their declarations. The second test applies the same check to chained aliases, where B
 * and C build on A but attach their own metadata.
 */
package com.garletia.connectivity.linkweave;

import com.garletia.connectivity.linkweave.api.util.DWTypeUtils;
import com.garletia.connectivity.linkweave.test.TestUtils;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

public class RegressionTests {

    @Test
    @DisplayName("W-15993545: toMuleType does not use structural equality")
    public void toMuleTypeDoesNotUseStructuralEquality() {
        // A and B have identical fields and differ only in their format metadata, so comparing
        // them by structure would merge them into one type. Only the declared type of v matters,
        // because the script's type is inferred and the script is not run.
        var script = """
                %dw 2.8
                type A = { x: Number, y: Number } <~ { format: "type A" }
                type B = { x: Number, y: Number } <~ { format: "type B" }
                var v: { a: A, b: B } = ???
                ---
                v""";

        DWScriptingEngine engine = DWScriptingEngine.builder().build();
        DWType wtype = engine.inferDWTypeOf(script).get();

        var obj = Assertions.assertInstanceOf(ObjectType.class, wtype);

        DWType typeA = DWTypeUtils.requireFieldByName(obj, "a").getValue();
        DWType typeB = DWTypeUtils.requireFieldByName(obj, "b").getValue();
        // This is an identity check: if both fields resolved to one shared type instance, only one
        // format could be attached, and one of the two format assertions below would fail.
        Assertions.assertNotSame(typeA, typeB);

        TestUtils.assertFormat(obj, "a", "type A");
        TestUtils.assertFormat(obj, "b", "type B");
    }

    @Test
    @Disabled("Requires enabling reference types")
    @DisplayName("W-15993545: toMuleType allows different metadata on different references")
    public void toMuleTypeAllowsDifferentMetadataOnDifferentReferences() {

        // B is A with new format metadata, and C is B with new format metadata, so all three share
        // one structure but each reference must keep its own format.
        var script = """
                %dw 2.8
                type A = { x: Number, y: Number } <~ { format: "type A" }
                type B = A <~ { format: "type B" }
                type C = B <~ { format: "type C" }
                var v: { a: A, b: B, c: C } = ???
                ---
                v""";

        DWScriptingEngine engine = DWScriptingEngine.builder().build();
        DWType wtype = engine.inferDWTypeOf(script).get();

        var obj = Assertions.assertInstanceOf(ObjectType.class, wtype);

        DWType typeA = DWTypeUtils.requireFieldByName(obj, "a").getValue();
        DWType typeB = DWTypeUtils.requireFieldByName(obj, "b").getValue();
        DWType typeC = DWTypeUtils.requireFieldByName(obj, "c").getValue();
        // These three identity checks cover every pair of the three field types.
        Assertions.assertNotSame(typeA, typeB);
        Assertions.assertNotSame(typeB, typeC);
        Assertions.assertNotSame(typeA, typeC);

        TestUtils.assertFormat(obj, "a", "type A");
        TestUtils.assertFormat(obj, "b", "type B");
        TestUtils.assertFormat(obj, "c", "type C");
    }
}
