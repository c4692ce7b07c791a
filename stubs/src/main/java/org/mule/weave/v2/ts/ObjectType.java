// Stand-in for the DataWeave API, which no registry serves: an object type.
package org.mule.weave.v2.ts;

import java.util.List;
import java.util.stream.Collectors;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

import scala.collection.JavaConverters;
import scala.collection.Seq;

/**
 * An object type with its fields in declaration order.
 */
public class ObjectType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.ObjectType {

  private final List<KeyValuePairType> properties;
  private final boolean closed;
  private final boolean ordered;

  public ObjectType(Seq<KeyValuePairType> properties, boolean closed, boolean ordered) {
    this.properties = List.copyOf(JavaConverters.seqAsJavaList(properties));
    this.closed = closed;
    this.ordered = ordered;
  }

  public static ObjectType apply(Seq<KeyValuePairType> properties, boolean closed, boolean ordered) {
    return new ObjectType(properties, closed, ordered);
  }

  @Override
  public org.mule.weave.v2.api.tooling.ts.KeyValuePairType[] getProperties() {
    return properties.toArray(new org.mule.weave.v2.api.tooling.ts.KeyValuePairType[0]);
  }

  @Override
  public boolean isClosed() {
    return closed;
  }

  @Override
  public boolean isOrdered() {
    return ordered;
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitObjectType(this);
  }

  @Override
  public String getBaseType() {
    return "Object";
  }

  @Override
  public String toString() {
    return properties.stream().map(Object::toString).collect(Collectors.joining(", ", "{", "}"));
  }
}
