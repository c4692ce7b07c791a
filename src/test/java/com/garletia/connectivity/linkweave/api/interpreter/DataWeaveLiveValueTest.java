/*
 * Checks field selection on the live value returned by DataWeaveCall.eval: selectBoolean reads a
 * named boolean field from an object result and rejects results that are not objects.
 */
package com.garletia.connectivity.linkweave.api.interpreter;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

class DataWeaveLiveValueTest {

  private static final DWScriptingEngine dataWeaveEngine = DWScriptingEngine.builder().build();

  @Test
  public void selectBoolean() {
    try (DataWeaveCall call = new DataWeaveCall(new ModelInterpreterConfig.Builder().build(), dataWeaveEngine)) {
      call.bind("aBoolean", true);
      try (DataWeaveLiveValue liveValue = call.eval("{x: aBoolean}")) {
        // The bound true comes back from field x wrapped in an Optional.
        assertThat(liveValue.selectBoolean("x"), is(Optional.of(true)));
      }
    }
  }

  @Test
  public void notAnObject() {
    try (DataWeaveCall call = new DataWeaveCall(new ModelInterpreterConfig.Builder().build(), dataWeaveEngine)) {
      call.bind("aBoolean", true);
      try (DataWeaveLiveValue liveValue = call.eval("aBoolean")) {
        // The result is a bare boolean rather than an object, so selection throws
        // IllegalStateException instead of returning an empty Optional.
        assertThrows(IllegalStateException.class, () -> liveValue.selectBoolean("x"));
      }
    }
  }

}
