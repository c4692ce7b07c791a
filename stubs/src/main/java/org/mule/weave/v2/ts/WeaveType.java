// Stand-in for the DataWeave API, which no registry serves: the base class of DataWeave types.
package org.mule.weave.v2.ts;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;
import org.mule.weave.v2.parser.location.WeaveLocation;

/**
 * A DataWeave type. Its metadata and location are set after it is built, in place.
 */
public abstract class WeaveType implements DWType {

  private final List<Metadata> metadata = new ArrayList<>();
  private @Nullable WeaveLocation location;

  /**
   * Adds the entry after the ones already attached. This type is changed and returned.
   */
  public WeaveType withMetadata(Metadata entry) {
    metadata.add(entry);
    return this;
  }

  /**
   * Sets where this type is declared. This type is changed and returned.
   */
  public WeaveType withLocation(WeaveLocation location) {
    this.location = location;
    return this;
  }

  @Override
  public DWMetadata[] getTypeMetadata() {
    return metadata.toArray(new DWMetadata[0]);
  }

  @Override
  public @Nullable WeaveLocation getLocation() {
    return location;
  }

  @Override
  public boolean isOptional() {
    return false;
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visit(this);
  }
}
