/*
 * Verifies that LWLogger forwards messages with an "LW - " prefix to its active LoggingService,
 * and that the service can be replaced. The first part uses reflection on the private static
 * loggingService field to get the java.util.logging Logger inside the default service. It attaches
 * a handler that writes into a byte buffer, then checks that info, warn and error appear while
 * debug does not. The second part installs a LoggingService that appends to a static string and
 * reports info and debug as disabled, showing that LWLogger checks those flags. The test ends by
 * reinstalling the original service.
 */
package com.garletia.connectivity.linkweave.api;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.model.service.LoggingService;

public class LWLoggerTest {

    /**
     * Static so that the anonymous LoggingService below can append to it by reassignment, which a
     * captured local variable would not allow.
     */
    private static String logString = "";

    @Test
    void testLWLogger() throws Exception {

        // Test Java native logging
        Field field = LWLogger.class.getDeclaredField("loggingService");
        field.setAccessible(true);
        Object currentLogger = field.get(null);
        // Assumes the default service object has a field named "logger" that holds a
        // java.util.logging.Logger; the cast fails otherwise.
        Field julLoggerField = currentLogger.getClass().getDeclaredField("logger");
        julLoggerField.setAccessible(true);
        Logger julLogger = (Logger) julLoggerField.get(currentLogger);

        Level originalLevel = julLogger.getLevel();
        boolean originalUseParentHandlers = julLogger.getUseParentHandlers();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        StreamHandler handler = new StreamHandler(baos, new SimpleFormatter());
        handler.setLevel(Level.ALL);
        julLogger.addHandler(handler);
        // Turning off parent handlers keeps the messages out of console handlers, so only the
        // buffer captures them.
        julLogger.setUseParentHandlers(false);

        try {
            LWLogger.logInfo("info");
            LWLogger.logWarn("warning");
            LWLogger.logDebug("debug");
            LWLogger.logError("error");
        } finally {
            julLogger.setLevel(originalLevel);
            julLogger.removeHandler(handler);
            julLogger.setUseParentHandlers(originalUseParentHandlers);
        }
        // StreamHandler buffers its output, so without this flush the byte stream could still be
        // empty when read.
        handler.flush();

        List<String> output = baos.toString().lines().toList();
        Assertions.assertTrue(output.stream().anyMatch(line -> line.contains("LW - info")));
        Assertions.assertTrue(output.stream().anyMatch(line -> line.contains("LW - warning")));
        // Debug output must not reach the handler at the logger's current level, while info,
        // warning and error must.
        Assertions.assertFalse(output.stream().anyMatch(line -> line.contains("LW - debug")));
        Assertions.assertTrue(output.stream().anyMatch(line -> line.contains("LW - error")));

        // Test setting a different logger implementation
        LWLogger.set(new LoggingService() {
            @Override
            public boolean isDebugEnabled() {
                return false;
            }

            @Override
            public boolean isInfoEnabled() {
                return false;
            }

            @Override
            public void logInfo(final String s) {
                logString += s;
            }

            @Override
            public void logError(final String s) {
                logString += s;
            }

            @Override
            public void logWarn(final String s) {
                logString += s;
            }

            @Override
            public void logDebug(final String s) {
                logString += s;
            }
        });

        LWLogger.logInfo("info");
        LWLogger.logError("error");
        LWLogger.logWarn("warning");
        LWLogger.logDebug("debug");

        // Matching on "LW - " shows that LWLogger adds the prefix before handing the text to the
        // service.
        Assertions.assertFalse(logString.contains("LW - info"));
        Assertions.assertTrue(logString.contains("LW - error"));
        Assertions.assertTrue(logString.contains("LW - warning"));
        Assertions.assertFalse(logString.contains("LW - debug"));
        // Reinstalls the reflected default service so that later callers of LWLogger do not use
        // the stub.
        LWLogger.set((LoggingService) currentLogger);
    }
}
