// Stand-in for the DataWeave API, which no registry serves: the tooling view of a DataWeave type.
package org.mule.weave.v2.api.tooling.ts;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.location.Location;

/**
 * A DataWeave type, as the tooling API shows it.
 */
public interface DWType {

  /**
   * Where the type was declared, or null when it was not declared in a script.
   */
  @Nullable Location getLocation();

  /**
   * The metadata attached to this type, in the order it was attached.
   */
  DWMetadata[] getTypeMetadata();

  /**
   * True only for a key-value pair whose key is optional.
   */
  boolean isOptional();

  /**
   * Calls the visitor method that matches this kind of type.
   */
  void accept(DWTypeVisitor visitor);

  /**
   * The name of this type's kind, for example "Object" or "String".
   */
  String getBaseType();
}
