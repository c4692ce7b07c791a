/*
 * Checks that ModelReferenceOperations.innerFieldReference joins its segments with dots and wraps
 * a segment in double quotes only when it needs escaping.
 */
package com.garletia.connectivity.linkweave.api.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ModelReferenceOperationsTest {

  @Test
  void unnecessaryEscapesAreNotPerformed() {
    assertEquals(
            "one.two.three.four.five",
            ModelReferenceOperations.innerFieldReference("one", "two", "three", "four", "five")
    );
  }

  @Test
  void escapesOnKeywords() {
    // By this expected output, "is" and "fun" are quoted while "java" is left bare.
    assertEquals(
            "java.\"is\".\"fun\"",
            ModelReferenceOperations.innerFieldReference("java", "is", "fun")
    );
  }

  @Test
  void escapesOnQuotes() {
    // A segment that is a lone double quote becomes a quoted string in which that quote is escaped
    // with a backslash.
    assertEquals(
            "we.support.\"\\\"\"",
            ModelReferenceOperations.innerFieldReference("we", "support", "\"")
    );
  }

  @Test
  void escapesOnSpaces() {
    assertEquals(
            "we.\"support spaces\"",
            ModelReferenceOperations.innerFieldReference("we", "support spaces")
    );
  }

  @Test
  void escapesDollarSigns() {
    // The space forces the segment to be quoted, and the dollar sign inside it gets a backslash as
    // well.
    assertEquals(
            "we.\"support \\$\"",
            ModelReferenceOperations.innerFieldReference("we", "support $")
    );
  }
}
