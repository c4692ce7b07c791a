/*
 * Builds a result type by hand with DataWeave type-system constructors and Scala collections: a
 * union of two object types, one with success and value fields and one with success and error
 * fields. It checks that ResultWeaveType returns the exact value and error type instances from
 * those members rather than copies.
 */
package com.garletia.connectivity.linkweave.api.loader;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.sameInstance;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.parser.ast.QName;
import org.mule.weave.v2.ts.BooleanType;
import org.mule.weave.v2.ts.KeyType;
import org.mule.weave.v2.ts.KeyValuePairType;
import org.mule.weave.v2.ts.NameType;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.StringType;
import org.mule.weave.v2.ts.UnionType;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;
import scala.collection.JavaConverters;

class ResultWeaveTypeTest {

  @Test
  void readsTheValueOfTheSuccessMemberAndTheErrorOfTheFailureMember() {
    WeaveType value = StringType.apply(Option.empty());
    // An empty object type; sameInstance below requires this very object back.
    WeaveType error = new ObjectType(JavaConverters.asScalaBuffer(List.<KeyValuePairType>of()).seq(), false, false);
    ResultWeaveType result = new ResultWeaveType(new UnionType(JavaConverters.asScalaBuffer(List.<WeaveType>of(
        object(field("success", new BooleanType(Option.empty(), null)), field("value", value)),
        object(field("success", new BooleanType(Option.empty(), null)), field("error", error)))).seq()));

    assertThat(result.getSuccessType(), sameInstance(value));
    assertThat(result.getErrorType(), sameInstance(error));
  }

  private static ObjectType object(KeyValuePairType... fields) {
    // Wraps the given fields in an object type, passing true for both flags.
    return new ObjectType(JavaConverters.asScalaBuffer(List.of(fields)).seq(), true, true);
  }

  private static KeyValuePairType field(String name, WeaveType value) {
    // A key with the given name, no namespace and no metadata; the field is built with false for
    // both flags.
    KeyType key = new KeyType(new NameType(Option.apply(new QName(name, Option.empty()))),
                              JavaConverters.asScalaBuffer(List.<org.mule.weave.v2.ts.Metadata>of()).seq());
    return new KeyValuePairType(key, value, false, false);
  }
}
