/*
 * Checks that LazyTriggerItem refuses a live value whose result is null. The test compiles and
 * runs a script returning null directly on the engine, wraps the result in a DataWeaveLiveValue,
 * and expects the constructor to throw IllegalArgumentException with a fixed message.
 */
package com.garletia.connectivity.linkweave.api.interpreter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.model.ServiceManager;
import org.mule.weave.v2.runtime.api.DWExecuteResult;
import org.mule.weave.v2.runtime.api.DWScript;
import org.mule.weave.v2.runtime.api.DWScriptingBindings;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

class LazyTriggerItemTest {

  private final DWScriptingEngine dataWeaveScriptingEngine = DWScriptingEngine.builder().build();
  private final ModelInterpreterConfig config = new ModelInterpreterConfig.Builder().build();

  @Test
  void constructor() {
    DWScript dwScript = dataWeaveScriptingEngine.compileDWScript("""
        %dw 2.0
        output application/json
        ---
        null""");
    // The script is run with empty bindings because it reads no inputs.
    DWExecuteResult dwExecuteResult = dwScript.execute(
        DWScriptingBindings.builder().build(),
        ServiceManager.apply()
    );
    // The live value is still closed by try-with-resources even though the constructor call inside
    // fails.
    try (DataWeaveLiveValue nullValue = new DataWeaveLiveValue(dwExecuteResult, config, dataWeaveScriptingEngine)) {
      IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () ->
          new LazyTriggerItem(nullValue));
      assertEquals("Can't build a trigger item from a null value", e.getMessage());
    }
  }

}
