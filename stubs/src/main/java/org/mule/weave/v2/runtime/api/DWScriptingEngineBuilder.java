// Stand-in for the DataWeave API, which no registry serves: the builder of scripting engines.
package org.mule.weave.v2.runtime.api;

import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;

/**
 * Builds a {@link DWScriptingEngine}.
 */
public class DWScriptingEngineBuilder {

  DWScriptingEngineBuilder() {
  }

  /**
   * @return a new engine, reading modules from the classpath.
   */
  public DWScriptingEngine build() {
    return new DataWeaveScriptingEngine();
  }
}
