/*
 * Checks that loading a connector throws a RuntimeException whose cause message contains the
 * expected diagnostic, once for a module that fails to compile and once for an unresolvable
 * reference.
 */
package com.garletia.connectivity.linkweave.api.model;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class LinkWeaveModelLoaderErrorTest extends AbstractConnectivityModelTest {

    @Test
    void failsAsExpectedWhenCompilationError() {
        // contains tolerates extra text around the snippet. The text block strips its shared
        // indentation, so the caret stays under column 1.
        Exception exception = assertThrows(RuntimeException.class,
                () -> linkWeaveLoader.loadConnector("badmodule::Connector::connector"));

        assertTrue(exception.getCause().getMessage().contains("""
                Invalid input 't', expected schema (line 41, column 1):


                41| type Product = {
                    ^
                Location:
                badmodule::Connector (line: 41, column:1)"""));
    }

    @Test
    void failsAsExpectedWhenNoRefFound() {
        // The reference test001::Connector::sarasa cannot be resolved, and the caret run
        // underlines the whole reference string.
        Exception exception = assertThrows(RuntimeException.class,
                () -> linkWeaveLoader.loadConnector("test001::Connector::sarasa"));

        assertTrue(exception.getCause().getMessage().contains(
                """
                        Unable to resolve reference of: `test001::Connector::sarasa`.

                        1| test001::Connector::sarasa
                           ^^^^^^^^^^^^^^^^^^^^^^^^^^
                        Location:
                        anonymous (line: 1, column:1)"""));
    }

}
