// Stand-in for the DataWeave API, which no registry serves: a metadata value that names a variable.
package org.mule.weave.v2.ts;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.parser.location.WeaveLocation;

/**
 * A variable's name written as a metadata value, kept unevaluated.
 */
public class VariableReferenceMetadataValue extends MetadataValue
    implements org.mule.weave.v2.api.tooling.ts.VariableReferenceMetadataValue {

  private final String name;

  public VariableReferenceMetadataValue(String name, @Nullable WeaveLocation location) {
    super(location);
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
