// Stand-in for the DataWeave API, which no registry serves: the values bound to a script.
package org.mule.weave.v2.runtime.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * The values bound to the names of a script: values in a format, and DataWeave values.
 */
public class DWScriptingBindings {

  private final Map<String, DWBindingValue> bindings;
  private final Map<String, DWValue> literalValues;

  DWScriptingBindings(Map<String, DWBindingValue> bindings, Map<String, DWValue> literalValues) {
    this.bindings = new LinkedHashMap<>(bindings);
    this.literalValues = new LinkedHashMap<>(literalValues);
  }

  /**
   * @return a new empty builder.
   */
  public static DWScriptingBindingsBuilder builder() {
    return new DWScriptingBindingsBuilder();
  }

  /**
   * @return every bound name, of both kinds.
   */
  public String[] getBindingNames() {
    return Stream.concat(bindings.keySet().stream(), literalValues.keySet().stream()).toArray(String[]::new);
  }

  /**
   * @return the values bound in a format.
   */
  public Map<String, DWBindingValue> getBindings() {
    return bindings;
  }

  /**
   * @return the DataWeave values bound.
   */
  public Map<String, DWValue> getLiteralValues() {
    return literalValues;
  }
}
