/*
 * Checks ResultError's accessors and its toString. The description and the additional properties
 * appear in the string only when they are given.
 */
package com.garletia.connectivity.linkweave.api.model.operation;

import static com.garletia.connectivity.linkweave.test.OptionalMatchers.isEmpty;
import static com.garletia.connectivity.linkweave.test.OptionalMatchers.isPresentAnd;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.hasToString;
import static org.hamcrest.Matchers.is;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ResultErrorTest {

  @Test
  void basicTests() {
    // The five-argument factory takes the description, value, kind, categories and a map of extra
    // properties; each extra property is read back by key through get.
    ResultError err = ResultError.error("Desc", 123, "KIND", List.of("cat1"), Map.of("extra", "value"));
    assertThat(err.getDescription(), isPresentAnd(is("Desc")));
    assertThat(err.getValue(), is(123));
    assertThat(err.getKind(), is("KIND"));
    // Categories come back as the List they are passed in as.
    assertThat(err.getCategories(), is(List.of("cat1")));
    assertThat(err.get("extra"), isPresentAnd(is("value")));
    // get on a key that is not in the map gives an empty result rather than failing.
    assertThat(err.get("missing"), is(isEmpty()));
  }

  @Test
  void testToString() {
    ResultError err = ResultError.error(123, "KIND", List.of("cat1"));
    assertThat(err, hasToString("ResultError{value=123, kind='KIND', categories=[cat1]}"));

    // A null properties map leaves additionalProperties out of the string, just as the
    // three-argument factory leaves out the description.
    err = ResultError.error("Desc", 123, "KIND", List.of("cat1"), null);
    assertThat(err, hasToString("ResultError{description='Desc', value=123, kind='KIND', categories=[cat1]}"));

    err = ResultError.error("Desc", 123, "KIND", List.of("cat1"), Map.of("extra", "value"));
    assertThat(err, hasToString(
        "ResultError{description='Desc', value=123, kind='KIND', categories=[cat1], additionalProperties={extra=value}}"));
  }

}
