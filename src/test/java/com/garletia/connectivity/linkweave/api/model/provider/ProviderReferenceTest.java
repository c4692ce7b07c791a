/*
 * Checks ProviderReference, a provider name plus a list of ProviderArgument mappings, for its
 * getters, its value equality over name and arguments, its hash code and its text form.
 */
package com.garletia.connectivity.linkweave.api.model.provider;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.hasToString;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProviderReferenceTest {


  /**
   * p1 has one argument mapping parameter b from input a; p2 has a different name and no
   * arguments.
   */
  final ProviderReference p1 = new ProviderReference(
                                                     "name1",
                                                     List.of(new ProviderArgument(ObjectFieldSelector.create("b"),
                                                                                  ObjectFieldSelector.create("a")))
  );
  final ProviderReference p2 = new ProviderReference("name2", Collections.emptyList());

  @Test
  void getName() {
    assertThat(p1.getName(), equalTo("name1"));
  }

  @Test
  void getMapping() {
    assertThat(p1.getArguments(), hasSize(1));
    assertThat(p2.getArguments(), empty());
  }

  @Test
  void testEquals() {
    assertThat(p1.equals(null), equalTo(false));
    assertThat(p1.equals(p1), equalTo(true));
    // A separately built reference with the same name and an equal argument list equals p1, so
    // equality compares contents, not instances.
    assertThat(p1.equals(new ProviderReference(
                                               "name1",
                                               List.of(new ProviderArgument(ObjectFieldSelector.create("b"),
                                                                            ObjectFieldSelector.create("a")))
    )), equalTo(true));
    assertThat(p1.equals(p2), equalTo(false));
  }

  @Test
  void testHashCode() {
    assertThat(p1.hashCode() == p2.hashCode(), equalTo(false));
    final ProviderReference p3 = new ProviderReference("name2", Collections.emptyList());
    assertThat(p2.hashCode() == p3.hashCode(), equalTo(true));
  }

  @Test
  void testToString() {
    // Each argument prints as the parameter selector, then " := ", then the input selector, and
    // relative selectors print without a slash, which gives b := a.
    assertThat(p1, hasToString(
                               "ProviderReference{name='name1', arguments=[b := a]}"));

  }
}
