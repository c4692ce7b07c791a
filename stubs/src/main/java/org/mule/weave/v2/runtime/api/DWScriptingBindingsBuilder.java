// Stand-in for the DataWeave API, which no registry serves: the builder of bindings.
package org.mule.weave.v2.runtime.api;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/**
 * Collects bindings. Every {@link #build()} sees all values bound so far.
 */
public class DWScriptingBindingsBuilder {

  private final Map<String, DWBindingValue> bindings = new LinkedHashMap<>();
  private final Map<String, DWValue> literalValues = new LinkedHashMap<>();

  DWScriptingBindingsBuilder() {
  }

  /**
   * @param name     the name.
   * @param value    the value.
   * @param mimeType the mime type of the value; the stand-in reads every value as {@code application/java}.
   * @return this builder.
   */
  public DWScriptingBindingsBuilder withBinding(String name, @Nullable Object value, String mimeType) {
    return withBinding(name, new DWBindingValue(value));
  }

  /**
   * @param name  the name.
   * @param value the value.
   * @return this builder.
   */
  public DWScriptingBindingsBuilder withBinding(String name, DWBindingValue value) {
    bindings.put(name, value);
    return this;
  }

  /**
   * @param name  the name.
   * @param value a DataWeave value, such as a materialized result.
   * @return this builder.
   */
  public DWScriptingBindingsBuilder withLiteralValue(String name, DWValue value) {
    literalValues.put(name, value);
    return this;
  }

  /**
   * @return the bindings so far.
   */
  public DWScriptingBindings build() {
    return new DWScriptingBindings(bindings, literalValues);
  }
}
