package com.garletia.connectivity.linkweave.api.interpreter;

import org.mule.weave.v2.core.exception.ExecutionException;

/**
 * Thrown when a connector's DataWeave code fails while running; the message names the action that failed.
 */
public class ConnectorExecutionException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public ConnectorExecutionException(String message, ExecutionException cause) {
    super(message, cause);
  }
}
