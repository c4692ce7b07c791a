// Stand-in for the DataWeave API, which no registry serves: the logging service of the runtime.
package org.mule.weave.v2.model.service;

/**
 * Receives the messages the runtime logs.
 */
public interface LoggingService {

  boolean isDebugEnabled();

  boolean isInfoEnabled();

  void logInfo(String message);

  void logError(String message);

  void logWarn(String message);

  void logDebug(String message);
}
