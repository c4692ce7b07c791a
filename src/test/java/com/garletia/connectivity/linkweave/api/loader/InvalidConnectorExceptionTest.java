/*
 * Checks that InvalidConnectorException.lastLocation returns the last WeaveLocation in a list,
 * skipping nulls and locations of other kinds, and returns empty when none qualifies or the list
 * is empty.
 */
package com.garletia.connectivity.linkweave.api.loader;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;
import static org.mockito.Mockito.mock;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.location.Location;
import org.mule.weave.v2.parser.location.WeaveLocation;

class InvalidConnectorExceptionTest {

  @Test
  void lastLocationSkipsNullsAndOtherKinds() {
    WeaveLocation first = mock(WeaveLocation.class);
    WeaveLocation last = mock(WeaveLocation.class);

    // last wins over first because it comes later, and the trailing plain Location mock is skipped
    // rather than taken as the last element.
    assertThat(InvalidConnectorException.lastLocation(Arrays.asList(first, null, last, mock(Location.class))),
               is(Optional.of(last)));
    assertThat(InvalidConnectorException.lastLocation(Arrays.asList(null, mock(Location.class))), is(Optional.empty()));
    assertThat(InvalidConnectorException.lastLocation(List.of()), is(Optional.empty()));
  }
}
