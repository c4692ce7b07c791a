// Stand-in for the DataWeave API, which no registry serves: the scripting engine interface.
package org.mule.weave.v2.runtime.api;

import java.util.List;
import java.util.Optional;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.model.service.LoggingService;

/**
 * Compiles DataWeave scripts and infers their types.
 */
public interface DWScriptingEngine {

  /**
   * @return a builder of engines.
   */
  static DWScriptingEngineBuilder builder() {
    return new DWScriptingEngineBuilder();
  }

  /**
   * Compiles a script that uses no bindings.
   *
   * @param script the script text.
   * @return the compiled script.
   */
  DWScript compileDWScript(String script);

  /**
   * Compiles a script whose free names may be the given binding names.
   *
   * @param script     the script text.
   * @param inputNames the names bound when the script runs.
   * @return the compiled script.
   */
  DWScript compileDWScript(String script, String[] inputNames);

  /**
   * Infers the type of the body of a script.
   *
   * @param script the script text.
   * @return the type of the body, empty when the script has no body.
   */
  Optional<DWType> inferDWTypeOf(String script);

  /**
   * Lists the top-level variables of a module.
   *
   * @param moduleName the module's fully qualified name, e.g. {@code a::b::C}.
   * @return the names of its variables, in declaration order.
   */
  List<String> getVariableNames(String moduleName);

  /**
   * @return the logging service given to the builder, if any.
   */
  Optional<LoggingService> getLoggingService();
}
