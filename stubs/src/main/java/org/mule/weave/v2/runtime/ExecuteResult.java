// Stand-in for the DataWeave API, which no registry serves: the result of running a script.
package org.mule.weave.v2.runtime;

import org.mule.weave.v2.runtime.api.DWExecuteResult;

/**
 * The value a script gave, fully evaluated: it stays readable after {@link #close()}.
 */
public class ExecuteResult implements DWExecuteResult {

  private final DataWeaveValue value;

  ExecuteResult(DataWeaveValue value) {
    this.value = value;
  }

  /**
   * @return the value.
   */
  public DataWeaveValue asDWValue() {
    return value;
  }

  @Override
  public DataWeaveValue getMaterializedValue() {
    return value;
  }

  @Override
  public DataWeaveValue toDWValue() {
    return value;
  }

  @Override
  public void close() {
    // The value is evaluated eagerly and holds no resources.
  }
}
