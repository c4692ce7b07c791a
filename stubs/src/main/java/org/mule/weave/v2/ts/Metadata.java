// Stand-in for the DataWeave API, which no registry serves: a metadata entry of a type.
package org.mule.weave.v2.ts;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.parser.location.WeaveLocation;

/**
 * A named metadata value attached to a type. Only the value keeps a location.
 */
public class Metadata implements DWMetadata {

  private final String name;
  private final MetadataValue value;

  public Metadata(String name, MetadataValue value, @Nullable WeaveLocation location) {
    this.name = name;
    this.value = value;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public MetadataValue getValue() {
    return value;
  }

  @Override
  public String toString() {
    return name + ": " + value;
  }
}
