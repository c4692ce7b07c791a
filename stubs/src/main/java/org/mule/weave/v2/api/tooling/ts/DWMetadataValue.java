// Stand-in for the DataWeave API, which no registry serves: a metadata value.
package org.mule.weave.v2.api.tooling.ts;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.location.Location;

public interface DWMetadataValue {

  /**
   * Where the value is written, or null when it was not written in a script.
   */
  @Nullable Location getLocation();
}
