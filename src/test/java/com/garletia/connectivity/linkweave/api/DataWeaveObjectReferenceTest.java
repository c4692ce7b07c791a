/*
 * Tests DataWeaveObjectReference, which pairs a dotted path with an inferred DataWeave type and a
 * Java runtime value. For each test instance, the fields derive both the type and the value from
 * one script: the type by inference, and the value by running the script with Java output, which
 * gives a Map. The tests check that child references extend the path with ".name". They check that
 * optional and required lookups differ on missing properties, and that object and scalar accessors
 * raise InvalidConnectorException with a message naming the property. They also check that both
 * iteration methods yield the same properties in declaration order.
 */
package com.garletia.connectivity.linkweave.api;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.hasEntry;
import static org.hamcrest.Matchers.hasKey;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garletia.connectivity.linkweave.api.loader.InvalidConnectorException;
import com.garletia.connectivity.linkweave.api.model.AbstractConnectivityModelTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.model.ServiceManager;
import org.mule.weave.v2.runtime.api.DWScriptingBindings;

class DataWeaveObjectReferenceTest extends AbstractConnectivityModelTest {

    /**
     * The script declares five fields, but assertEntryList expects only four, so the null-valued
     * field "nothing" is left out when properties are enumerated.
     */
    private final String script = """
            %dw 2.7
            var contact = {name: "John", age: 25, address: {city: "New York"}, tall: true, nothing: null}""";

    /**
     * Appending "\n---\ncontact" gives the header-only script a body that returns the variable.
     * The same text feeds inference here and execution below, so the type and the value describe
     * the same data.
     */
    private final DWType type = dataWeaveScriptingEngine.inferDWTypeOf(script + "\n---\ncontact").get();
    /**
     * With the "application/java" output, the object literal comes back as a Java Map, which the
     * cast relies on.
     */
    private final Map<?, ?> value = (Map<?, ?>) dataWeaveScriptingEngine.compileDWScript(script + "\n---\ncontact")
            .writeDWResult(DWScriptingBindings.builder().build(), ServiceManager.apply(), "application/java").getContent();

    @Test
    void constructorAndGetters() {
        var o = new DataWeaveObjectReference("contact", type, value);
        assertThat(o.getPath(), is("contact"));
        assertThat(o.getValue(), hasKey("name"));
        assertThat(o.getType(), instanceOf(ObjectType.class));
    }

    @Test
    void getProperty() {
        var o = new DataWeaveObjectReference("contact", type, value);
        var name = o.getProperty("name").orElseThrow();
        assertThat(name.getPath(), is("contact.name"));
        assertThat(name.getValue(), is("John"));
    }

    @Test
    void requireProperty() {
        var o = new DataWeaveObjectReference("contact", type, value);
        var name = o.requireProperty("name");
        assertThat(name.getPath(), is("contact.name"));
        assertThat(name.getValue(), is("John"));

        // requireProperty throws for a missing name, where getProperty would return an Optional.
        var ex = assertThrows(InvalidConnectorException.class, () -> o.requireProperty("non-existent-property"));
        assertThat(ex.getMessage(), startsWith("A required property 'non-existent-property' is missing."));
    }

    @Test
    void getObjectProperty() {
        var o = new DataWeaveObjectReference("contact", type, value);
        var address = o.getObjectProperty("address").orElseThrow();
        assertThat(address.getValue(), hasEntry("city", "New York"));
        assertThat(address.getPath(), is("contact.address"));

        // A property that exists but is not an object raises an error even through the
        // Optional-returning getter. The message names the inferred type, here NumberType for age
        // = 25.
        var ex = assertThrows(InvalidConnectorException.class, () -> o.getObjectProperty("age"));
        assertThat(ex.getMessage(),
                startsWith("The property 'age' was expected to be an object, but it's a NumberType instead."));
    }

    @Test
    void requireObjectProperty() {
        var o = new DataWeaveObjectReference("contact", type, value);
        var address = o.requireObjectProperty("address");
        assertThat(address.getValue(), hasEntry("city", "New York"));
        assertThat(address.getPath(), is("contact.address"));

        var ex = assertThrows(InvalidConnectorException.class, () -> o.requireObjectProperty("non-existent-property"));
        assertThat(ex.getMessage(), startsWith("A required property 'non-existent-property' is missing."));
    }

    @Test
    void casts() {
        var o = new DataWeaveObjectReference("contact", type, value);
        var name = o.getProperty("name").orElseThrow();
        assertThat(name.asString(), is("John"));

        var ex = assertThrows(InvalidConnectorException.class, name::asBoolean);
        assertThat(ex.getMessage(), startsWith("Expected 'contact.name' to be a boolean, but it's '\"John\"'"));

        var tall = o.getProperty("tall").orElseThrow();
        assertThat(tall.asBoolean(), is(true));

        ex = assertThrows(InvalidConnectorException.class, tall::asString);
        assertThat(ex.getMessage(), startsWith("Expected 'contact.tall' to be a string, but it's 'true'"));
    }

    @Test
    void properties() {
        var o = new DataWeaveObjectReference("contact", type, value);
        var l = o.properties().toList();
        assertEntryList(l);
    }

    @Test
    void forEachProperty() {
        var o = new DataWeaveObjectReference("contact", type, value);
        var l = new ArrayList<Map.Entry<String, ? extends DataWeaveReference<?>>>();
        // forEachProperty must visit the same entries, in the same order, as properties(), so both
        // tests share one assertion helper.
        o.forEachProperty((name, value) -> l.add(Map.entry(name, value)));
        assertEntryList(l);
    }

    /**
     * Expects name, age, address, tall in declaration order. hasProperty("value") reads getValue()
     * as a bean property, and age compares equal to the Integer 25.
     */
    private static void assertEntryList(List<Map.Entry<String, ? extends DataWeaveReference<?>>> l) {
        assertThat(l, Matchers.hasSize(4));

        assertThat(l.get(0).getKey(), is("name"));
        assertThat(l.get(0).getValue(), hasProperty("value", is("John")));

        assertThat(l.get(1).getKey(), is("age"));
        assertThat(l.get(1).getValue(), hasProperty("value", is(25)));

        assertThat(l.get(2).getKey(), is("address"));
        assertThat(l.get(2).getValue(), hasProperty("value", hasEntry("city", "New York")));

        assertThat(l.get(3).getKey(), is("tall"));
        assertThat(l.get(3).getValue(), hasProperty("value", is(true)));
    }
}
