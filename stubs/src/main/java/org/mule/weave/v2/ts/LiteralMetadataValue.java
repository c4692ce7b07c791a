// Stand-in for the DataWeave API, which no registry serves: a literal metadata value.
package org.mule.weave.v2.ts;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.parser.location.WeaveLocation;

/**
 * A literal's text with the literal's type, for example "1" with a {@link NumberType}.
 */
public class LiteralMetadataValue extends MetadataValue implements org.mule.weave.v2.api.tooling.ts.LiteralMetadataValue {

  private final String value;
  private final @Nullable WeaveType type;

  public LiteralMetadataValue(String value, @Nullable WeaveType type, @Nullable WeaveLocation location) {
    super(location);
    this.value = value;
    this.type = type;
  }

  @Override
  public String getValue() {
    return value;
  }

  @Override
  public @Nullable WeaveType getType() {
    return type;
  }

  @Override
  public String toString() {
    return type instanceof StringType ? "\"" + value + "\"" : value;
  }
}
