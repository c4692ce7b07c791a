// Stand-in for the DataWeave API, which no registry serves: a field of an object metadata value.
package org.mule.weave.v2.ts;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.parser.location.WeaveLocation;

public class KeyValuePairMetadataValue extends MetadataValue
    implements org.mule.weave.v2.api.tooling.ts.KeyValuePairMetadataValue {

  private final String key;
  private final MetadataValue value;

  public KeyValuePairMetadataValue(String key, MetadataValue value, @Nullable WeaveLocation location) {
    super(location);
    this.key = key;
    this.value = value;
  }

  @Override
  public String getKey() {
    return key;
  }

  @Override
  public MetadataValue getValue() {
    return value;
  }

  @Override
  public String toString() {
    return key + ": " + value;
  }
}
