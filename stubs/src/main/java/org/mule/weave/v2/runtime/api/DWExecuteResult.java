// Stand-in for the DataWeave API, which no registry serves: the result of running a script.
package org.mule.weave.v2.runtime.api;

/**
 * The value a script gave. It stays readable after it is closed.
 */
public interface DWExecuteResult extends AutoCloseable {

  /**
   * @return the fully evaluated value, which can be bound again with
   *     {@link DWScriptingBindingsBuilder#withLiteralValue(String, DWValue)}.
   */
  DWValue getMaterializedValue();

  /**
   * @return the value.
   */
  DWValue toDWValue();
}
