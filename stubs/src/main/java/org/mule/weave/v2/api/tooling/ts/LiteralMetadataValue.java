// Stand-in for the DataWeave API, which no registry serves: a literal metadata value.
package org.mule.weave.v2.api.tooling.ts;

import org.jspecify.annotations.Nullable;

/**
 * A string, number, boolean or null literal.
 */
public interface LiteralMetadataValue extends DWMetadataValue {

  /**
   * The literal's text: the string itself, or the number or boolean as written.
   */
  String getValue();

  @Nullable DWType getType();
}
