/*
 * Checks ProviderArgument, which pairs a parameter selector with an input selector, for getter
 * order, equality and hash code.
 */
package com.garletia.connectivity.linkweave.api.model.provider;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;

import org.junit.jupiter.api.Test;

class ProviderArgumentTest {


  /**
   * The constructor takes the parameter selector first and the input selector second, so p1 maps
   * parameter .b from input .a.
   */
  final ProviderArgument p1 = new ProviderArgument(ObjectFieldSelector.create(".b"), ObjectFieldSelector.create(".a"));
  final ProviderArgument p2 = new ProviderArgument(ObjectFieldSelector.create(".d"), ObjectFieldSelector.create(".c"));

  @Test
  void getInputSelector() {
    assertThat(p1.getInputSelector(), equalTo(ObjectFieldSelector.create(".a")));
  }

  @Test
  void getParameterSelector() {
    assertThat(p1.getParameterSelector(), equalTo(ObjectFieldSelector.create(".b")));
  }

  @Test
  void testEquals() {
    assertThat(p1.equals(null), equalTo(false));
    assertThat(p1.equals(p1), equalTo(true));
    assertThat(p1.equals(p2), equalTo(false));
  }

  @Test
  void testHashCode() {
    // p2 differs in both selectors and must hash differently from p1, while p3 repeats p1's
    // selectors and must hash the same.
    assertThat(p1.hashCode() == p2.hashCode(), equalTo(false));
    final ProviderArgument p3 = new ProviderArgument(ObjectFieldSelector.create(".b"), ObjectFieldSelector.create(".a"));
    assertThat(p1.hashCode() == p3.hashCode(), equalTo(true));
  }


}
