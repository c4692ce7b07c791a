package com.garletia.connectivity.linkweave.api.loader;

import java.util.List;
import java.util.Optional;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.location.Location;
import org.mule.weave.v2.parser.location.WeaveLocation;

/**
 * A connector module that does not have the shape the loaders expect. The message ends with the
 * location of the fault, when it is known.
 */
public class InvalidConnectorException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public InvalidConnectorException(String message, @Nullable Location location) {
    super(location == null ? message : message + " (at " + location + ")");
  }

  /**
   * The last of the given locations that is a WeaveLocation; empty when there is none.
   */
  public static Optional<WeaveLocation> lastLocation(List<Location> locations) {
    WeaveLocation last = null;
    for (Location location : locations) {
      if (location instanceof WeaveLocation weaveLocation) {
        last = weaveLocation;
      }
    }
    return Optional.ofNullable(last);
  }
}
