// Stand-in for the DataWeave API, which no registry serves: an array metadata value.
package org.mule.weave.v2.ts;

import java.util.List;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWMetadataValue;
import org.mule.weave.v2.parser.location.WeaveLocation;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class ArrayMetadataValue extends MetadataValue implements org.mule.weave.v2.api.tooling.ts.ArrayMetadataValue {

  private final List<MetadataValue> elements;

  public ArrayMetadataValue(Seq<MetadataValue> elements, @Nullable WeaveLocation location) {
    super(location);
    this.elements = List.copyOf(JavaConverters.seqAsJavaList(elements));
  }

  @Override
  public DWMetadataValue[] getElements() {
    return elements.toArray(new DWMetadataValue[0]);
  }

  @Override
  public String toString() {
    return elements.stream().map(Object::toString).collect(Collectors.joining(", ", "[", "]"));
  }
}
