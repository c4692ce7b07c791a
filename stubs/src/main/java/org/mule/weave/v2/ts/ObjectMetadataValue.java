// Stand-in for the DataWeave API, which no registry serves: an object metadata value.
package org.mule.weave.v2.ts;

import java.util.List;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.parser.location.WeaveLocation;

import scala.collection.JavaConverters;
import scala.collection.Seq;

/**
 * An object metadata value with its fields in the order they are written.
 */
public class ObjectMetadataValue extends MetadataValue implements org.mule.weave.v2.api.tooling.ts.ObjectMetadataValue {

  private final List<KeyValuePairMetadataValue> properties;

  public ObjectMetadataValue(Seq<KeyValuePairMetadataValue> properties, @Nullable WeaveLocation location) {
    super(location);
    this.properties = List.copyOf(JavaConverters.seqAsJavaList(properties));
  }

  @Override
  public KeyValuePairMetadataValue[] getProperties() {
    return properties.toArray(new KeyValuePairMetadataValue[0]);
  }

  @Override
  public String toString() {
    return properties.stream().map(Object::toString).collect(Collectors.joining(", ", "{", "}"));
  }
}
