// Stand-in for the DataWeave API, which no registry serves: an intersection type.
package org.mule.weave.v2.ts;

import java.util.List;
import java.util.stream.Collectors;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

import scala.collection.JavaConverters;
import scala.collection.Seq;

/**
 * The intersection of its member types, kept in the given order.
 */
public class IntersectionType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.IntersectionType {

  private final List<WeaveType> members;

  public IntersectionType(Seq<WeaveType> members) {
    this.members = List.copyOf(JavaConverters.seqAsJavaList(members));
  }

  public Seq<WeaveType> of() {
    return JavaConverters.asScalaBuffer(members).toList();
  }

  @Override
  public DWType[] intersectionOf() {
    return members.toArray(new DWType[0]);
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitIntersectionType(this);
  }

  @Override
  public String getBaseType() {
    return "Intersection";
  }

  @Override
  public String toString() {
    return members.stream().map(Object::toString).collect(Collectors.joining(" & "));
  }
}
