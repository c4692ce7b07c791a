/*
 * Checks that ProvidedValue.fromData reads value and label from a map and uses the value as the
 * label when no label key is present.
 */
package com.garletia.connectivity.linkweave.api.model.provider;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ProvidedValueTest {

  @Test
  void fromDataFallsBackToTheValueWhenNoLabelIsGiven() {
    assertThat(ProvidedValue.fromData(Map.of("value", "1", "label", "One")).getLabel(), is("One"));
    assertThat(ProvidedValue.fromData(Map.of("value", "2")).getLabel(), is("2"));
  }
}
