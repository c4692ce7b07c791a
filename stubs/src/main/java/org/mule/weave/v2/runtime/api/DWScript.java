// Stand-in for the DataWeave API, which no registry serves: a compiled script.
package org.mule.weave.v2.runtime.api;

import org.mule.weave.v2.model.ServiceManager;

/**
 * A compiled script, which can be run many times with different bindings.
 */
public interface DWScript {

  /**
   * Runs the script.
   *
   * @param bindings       the values of the binding names.
   * @param serviceManager the services of the run.
   * @return the result, readable after it is closed.
   * @throws org.mule.weave.v2.core.exception.ExecutionException when the script fails.
   */
  DWExecuteResult execute(DWScriptingBindings bindings, ServiceManager serviceManager);

  /**
   * Runs the script and writes its result in the given format.
   *
   * @param bindings       the values of the binding names.
   * @param serviceManager the services of the run.
   * @param mimeType       {@code application/java} or {@code application/json}.
   * @return the written result.
   * @throws org.mule.weave.v2.core.exception.ExecutionException when the script fails.
   */
  DWResult writeDWResult(DWScriptingBindings bindings, ServiceManager serviceManager, String mimeType);
}
