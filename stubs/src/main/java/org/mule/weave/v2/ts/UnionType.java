// Stand-in for the DataWeave API, which no registry serves: a union type.
package org.mule.weave.v2.ts;

import java.util.List;
import java.util.stream.Collectors;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

import scala.collection.JavaConverters;
import scala.collection.Seq;

/**
 * The union of its member types, kept in the given order.
 */
public class UnionType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.UnionType {

  private final List<WeaveType> members;

  public UnionType(Seq<WeaveType> members) {
    this.members = List.copyOf(JavaConverters.seqAsJavaList(members));
  }

  public static UnionType apply(Seq<WeaveType> members) {
    return new UnionType(members);
  }

  public Seq<WeaveType> of() {
    return JavaConverters.asScalaBuffer(members).toList();
  }

  @Override
  public DWType[] unionOf() {
    return members.toArray(new DWType[0]);
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitUnionType(this);
  }

  @Override
  public String getBaseType() {
    return "Union";
  }

  @Override
  public String toString() {
    return members.stream().map(Object::toString).collect(Collectors.joining(" | "));
  }
}
