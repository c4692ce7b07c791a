// Stand-in for the DataWeave API, which no registry serves: the base class of metadata values.
package org.mule.weave.v2.ts;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWMetadataValue;
import org.mule.weave.v2.parser.location.WeaveLocation;

public abstract class MetadataValue implements DWMetadataValue {

  private final @Nullable WeaveLocation location;

  protected MetadataValue(@Nullable WeaveLocation location) {
    this.location = location;
  }

  @Override
  public @Nullable WeaveLocation getLocation() {
    return location;
  }
}
