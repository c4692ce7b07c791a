/*
 * Checks the MetadataValueUtils converters that turn a raw metadata value into a Java list of
 * properties, a set or a string, and the InvalidConnectorException messages they raise when the
 * value has the wrong shape. Each test writes a one-line DataWeave script whose field "a" carries
 * inline <~ metadata. The helper parseAndGetFieldValue infers the type, finds the metadata under
 * the given MetadataKey and applies the converter passed in. Error cases run the same helper
 * inside assertThrows and match only the start of the message.
 */
package com.garletia.connectivity.linkweave.api.metadata;

import static com.garletia.connectivity.linkweave.api.model.MetadataKey.LABEL;
import static com.garletia.connectivity.linkweave.api.model.MetadataKey.SEMANTIC_TERMS;
import static com.garletia.connectivity.linkweave.api.model.MetadataKey.VALUE_PROVIDER;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.startsWith;

import com.garletia.connectivity.linkweave.api.loader.InvalidConnectorException;
import com.garletia.connectivity.linkweave.api.model.MetadataKey;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Stream;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWMetadataValue;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairMetadataValue;
import org.mule.weave.v2.api.tooling.ts.LiteralMetadataValue;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public class MetadataValueUtilsTest {

  /**
   * Built once, because PER_CLASS keeps one instance, and shared by all tests through the helper.
   */
  private final DWScriptingEngine dataWeaveEngine = DWScriptingEngine.builder().build();

  @Test
  void testAsProperties() {
    // The valueProvider object {name: "vp"} is expected to become a list with one
    // KeyValuePairMetadataValue for each of its keys.
    final List<?> value =
            (List<?>) parseAndGetFieldValue("%dw 2.7\n" +
                    "var v: {a: String <~ {valueProvider: {name: \"vp\"}}} = {a: \"\"}\n" +
                    "---v", VALUE_PROVIDER, MetadataValueUtils::asProperties);

    final KeyValuePairMetadataValue kv = (KeyValuePairMetadataValue) value.get(0);
    assertThat(kv.getKey(), is("name"));
    assertThat(((LiteralMetadataValue) kv.getValue()).getValue(), is("vp"));

    // The converter result is typed Object, so the elements are cast back before being passed to
    // the property lookups.
    final List<KeyValuePairMetadataValue> properties = value.stream().map(o -> (KeyValuePairMetadataValue) o).toList();
    assertThat(((LiteralMetadataValue) MetadataValueUtils.getProperty(properties, "name").orElseThrow()).getValue(), is("vp"));
    assertThat(MetadataValueUtils.getStringProperty(properties, "name").orElseThrow(), is("vp"));
    // requireStringProperty returns the string directly; for an absent key it throws
    // InvalidConnectorException whose message names that key.
    assertThat(MetadataValueUtils.requireStringProperty(properties, "name"), is("vp"));
    assertThat(Assertions.assertThrows(InvalidConnectorException.class, () -> MetadataValueUtils.requireStringProperty(properties, "non-existent-property")).getMessage(),
            startsWith("The 'non-existent-property' property is required."));

    // A string where an object is expected is rejected; the single-argument form describes the
    // value as "Some metadata".
    assertThat(Assertions.assertThrows(InvalidConnectorException.class, () ->
                    parseAndGetFieldValue("%dw 2.7\n" +
                                    "var v: {a: String <~ {valueProvider: \"bad\"}} = {a: \"\"}\n" +
                                    "---v",
                            VALUE_PROVIDER, MetadataValueUtils::asProperties)
            ).getMessage(),
            startsWith("Some metadata was supposed to be an object, but it's a string instead."));

    // The two-argument form puts the given description in place of "Some metadata" in the same
    // message.
    assertThat(Assertions.assertThrows(InvalidConnectorException.class, () ->
                    parseAndGetFieldValue("%dw 2.7\n" +
                                    "var v: {a: String <~ {valueProvider: \"bad\"}} = {a: \"\"}\n" +
                                    "---v",
                            VALUE_PROVIDER, v -> MetadataValueUtils.asProperties(v, "The value provider in this test"))
            ).getMessage(),
            startsWith("The value provider in this test was supposed to be an object, but it's a string instead."));
  }

  @Test
  public void testAsSet() {
    // containsInAnyOrder is used because a set gives no order guarantee.
    final Set<?> value = (Set<?>) parseAndGetFieldValue("%dw 2.7\n" +
                    "var v: {a: String <~ {semanticTerms: [\"one\",\"two\"]}} = {a: \"\"}\n" +
                    "---v",
            SEMANTIC_TERMS, MetadataValueUtils::asSet);

    assertThat(value, Matchers.containsInAnyOrder("one", "two"));

    // The metadata names the variable bad rather than a literal; it stays a variable reference
    // instead of becoming 1, and asSet reports that kind.
    assertThat(Assertions.assertThrows(InvalidConnectorException.class, () ->
                    parseAndGetFieldValue("%dw 2.7\n" +
                                    "var bad=1\n" +
                                    "var v: {a: String <~ {semanticTerms: bad}} = {a: \"\"}\n" +
                                    "---v",
                            SEMANTIC_TERMS, MetadataValueUtils::asSet)
            ).getMessage(),
            startsWith("Some metadata was supposed to be an array, but it's a reference to a variable instead."));
  }

  @Test
  public void testAsString() {
    final String value = (String) parseAndGetFieldValue("%dw 2.7\n" +
                    "var v: {a: String <~ {label: \"x\"}} = {a: \"\"}\n" +
                    "---v",
            LABEL, MetadataValueUtils::asString);

    assertThat(value, is("x"));

    // asString rejects an array and, below, a number, naming the kind found in the message.
    assertThat(Assertions.assertThrows(InvalidConnectorException.class, () ->
                    parseAndGetFieldValue("%dw 2.7\n" +
                                    "var v: {a: String <~ {label: [\"bad\"]}} = {a: \"\"}\n" +
                                    "---v",
                            LABEL, MetadataValueUtils::asString)
            ).getMessage(),
            startsWith("Some metadata was supposed to be a string, but it's an array instead."));

    assertThat(Assertions.assertThrows(InvalidConnectorException.class, () ->
                    parseAndGetFieldValue("%dw 2.7\n" +
                                    "var v: {a: String <~ {label: 2}} = {a: \"\"}\n" +
                                    "---v",
                            LABEL, MetadataValueUtils::asString)
            ).getMessage(),
            startsWith("Some metadata was supposed to be a string, but it's a number instead."));
  }

  /**
   * Applies the converter to the value of the first metadata entry of field "a" whose name matches
   * the key. get() throws NoSuchElementException if the field or the entry is absent. Exceptions
   * from the converter reach the caller, which lets assertThrows catch them.
   */
  private Object parseAndGetFieldValue(String script, MetadataKey key, Function<DWMetadataValue, Object> converter) {
    // v has an inline object type rather than a named one, so the inferred type is cast straight
    // to ObjectType with no resolve step.
    final ObjectType weaveType = (ObjectType) dataWeaveEngine.inferDWTypeOf(script).get();
    final DWType property = Arrays.stream(weaveType.getProperties()).filter(p -> "a".equals(p.getKeyName())).findFirst().get().getValue();
    return converter.apply(getMetadata(property, key).get().getValue());
  }

  /**
   * Matches by the key's string against each entry name and keeps only the first match, so later
   * entries with the same name are ignored.
   */
  private static Optional<DWMetadata> getMetadata(DWType weaveType, MetadataKey metadataKey) {
    return Stream.of(weaveType.getTypeMetadata())
            .filter(metadata -> metadataKey.getKey().equals(metadata.getName()))
            .findFirst();
  }
}
