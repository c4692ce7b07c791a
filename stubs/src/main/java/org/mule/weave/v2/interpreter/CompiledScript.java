// Stand-in for the DataWeave API, which no registry serves: a compiled script.
package org.mule.weave.v2.interpreter;

import java.util.Map;
import java.util.Optional;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.ts.WeaveType;

/**
 * A compiled script: its declarations and body.
 */
public class CompiledScript {

  /**
   * @param bindings the values of the binding names.
   * @return the value of the body.
   */
  public @Nullable Object run(Map<String, Object> bindings) {
    throw new UnsupportedOperationException();
  }

  /**
   * @return the type of the body, empty when there is no body.
   */
  public Optional<WeaveType> bodyType() {
    throw new UnsupportedOperationException();
  }

  /**
   * @return the types the script declares, by name.
   */
  public Map<String, WeaveType> declaredTypes() {
    throw new UnsupportedOperationException();
  }
}
