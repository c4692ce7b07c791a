// Stand-in for the DataWeave API, which no registry serves: the values bound to a script run.
package org.mule.weave.v2.runtime;

import java.util.Map;

/**
 * The values bound to the names of a script run.
 */
public class ScriptingBindings {

  private final Map<String, Object> values;

  ScriptingBindings(Map<String, Object> values) {
    this.values = values;
  }

  /**
   * @return empty bindings.
   */
  public static ScriptingBindings apply() {
    return new ScriptingBindings(Map.of());
  }

  Map<String, Object> values() {
    return values;
  }
}
