/*
 * Checks ContextReferenceVariable as a value object keyed by its name: the getter returns the
 * constructor argument, toString adds a prefix, and equality and hash code follow the name.
 */
package com.garletia.connectivity.linkweave.api.model.provider;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

class ContextReferenceVariableTest {


  @Test
  void getName() {
    ContextReferenceVariable contextReferenceVariable = new ContextReferenceVariable("name");
    Assertions.assertEquals("name", contextReferenceVariable.getName());
  }

  @Test
  void testToString() {
    // The text form is the name with a leading '#', so "name" becomes "#name".
    Assertions.assertEquals("#name", new ContextReferenceVariable("name").toString());
  }

  @Test
  void testEquals() {
    Assertions.assertNotEquals(new ContextReferenceVariable("name1"), new ContextReferenceVariable("name2"));
    Assertions.assertEquals(new ContextReferenceVariable("name1"), new ContextReferenceVariable("name1"));
  }

  @Test
  void testHashCode() {
    Assertions.assertEquals(new ContextReferenceVariable("name1").hashCode(), new ContextReferenceVariable("name1").hashCode());
    Assertions.assertNotEquals(new ContextReferenceVariable("name1").hashCode(), new ContextReferenceVariable("name2").hashCode());
  }
}
