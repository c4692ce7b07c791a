// Stand-in for the DataWeave API, which no registry serves: a failure while a script runs.
package org.mule.weave.v2.core.exception;

/**
 * A failure while a script runs.
 */
public class ExecutionException extends RuntimeException {

  /**
   * @param message the message.
   */
  public ExecutionException(String message) {
    super(message);
  }

  /**
   * @return the message.
   */
  public String message() {
    return getMessage();
  }
}
