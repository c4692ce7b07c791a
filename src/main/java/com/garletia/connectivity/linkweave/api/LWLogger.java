package com.garletia.connectivity.linkweave.api;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.mule.weave.v2.model.service.LoggingService;

/**
 * The library's log. Every message is prefixed with "LW - " and sent to a {@link LoggingService},
 * by default one that writes through java.util.logging. Info and debug messages are sent only when
 * the service has them enabled.
 */
public class LWLogger {

  private static final String PREFIX = "LW - ";

  private static LoggingService loggingService = new JulLoggingService();

  private LWLogger() {}

  /**
   * Replaces the service that receives the messages.
   */
  public static void set(LoggingService loggingService) {
    LWLogger.loggingService = loggingService;
  }

  public static void logInfo(String message) {
    if (loggingService.isInfoEnabled()) {
      loggingService.logInfo(PREFIX + message);
    }
  }

  public static void logDebug(String message) {
    if (loggingService.isDebugEnabled()) {
      loggingService.logDebug(PREFIX + message);
    }
  }

  public static void logWarn(String message) {
    loggingService.logWarn(PREFIX + message);
  }

  public static void logError(String message) {
    loggingService.logError(PREFIX + message);
  }

  /**
   * Writes to the java.util.logging logger named after LWLogger: debug is FINE, so it is dropped at
   * the default INFO level.
   */
  private static class JulLoggingService implements LoggingService {

    private final Logger logger = Logger.getLogger(LWLogger.class.getName());

    @Override
    public boolean isDebugEnabled() {
      return logger.isLoggable(Level.FINE);
    }

    @Override
    public boolean isInfoEnabled() {
      return logger.isLoggable(Level.INFO);
    }

    @Override
    public void logInfo(String message) {
      logger.info(message);
    }

    @Override
    public void logError(String message) {
      logger.severe(message);
    }

    @Override
    public void logWarn(String message) {
      logger.warning(message);
    }

    @Override
    public void logDebug(String message) {
      logger.fine(message);
    }
  }
}
