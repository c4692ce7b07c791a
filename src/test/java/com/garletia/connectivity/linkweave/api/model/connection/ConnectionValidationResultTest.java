/*
 * Checks both factory methods of the connection validation result. Success is valid and has no
 * error message or details. Failure is invalid and carries the message and details it was given.
 */
package com.garletia.connectivity.linkweave.api.model.connection;

import static com.garletia.connectivity.linkweave.test.OptionalMatchers.isEmpty;
import static com.garletia.connectivity.linkweave.test.OptionalMatchers.isPresentAnd;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;

import org.junit.jupiter.api.Test;

class ConnectionValidationResultTest {

  @Test
  void success() {
    ConnectionValidationResult res = ConnectionValidationResult.success();

    assertThat(res.isValid(), is(true));
    assertThat(res.getErrorMessage(), isEmpty());
    assertThat(res.getErrorDetails(), isEmpty());
  }

  @Test
  void failure() {
    // failure takes the message first and the details second, as the checks for M and D below
    // show.
    ConnectionValidationResult res = ConnectionValidationResult.failure("M", "D");

    assertThat(res.isValid(), is(false));
    assertThat(res.getErrorMessage(), isPresentAnd(is("M")));
    assertThat(res.getErrorDetails(), isPresentAnd(is("D")));
  }

}
