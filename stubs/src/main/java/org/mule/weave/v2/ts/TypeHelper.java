// Stand-in for the DataWeave API, which no registry serves: helpers that simplify types.
package org.mule.weave.v2.ts;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.parser.phase.listener.ParsingNotificationManager;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

/**
 * Flattens unions and merges intersections of objects.
 */
public class TypeHelper {

  /**
   * These helpers raise no notifications, so the manager is not kept.
   */
  public TypeHelper(ParsingNotificationManager notificationManager) {
  }

  /**
   * Flattens nested unions and drops a member that is already there. A union left with one member
   * gives that member; any other type is returned as is.
   */
  public WeaveType resolveUnion(WeaveType type) {
    if (!(type instanceof UnionType unionType)) {
      return type;
    }
    List<WeaveType> members = new ArrayList<>();
    addUnionMembers(unionType, members);
    return members.size() == 1 ? members.get(0) : new UnionType(JavaConverters.asScalaBuffer(members).toList());
  }

  private static void addUnionMembers(UnionType unionType, List<WeaveType> members) {
    for (DWType member : unionType.unionOf()) {
      if (member instanceof UnionType nested) {
        addUnionMembers(nested, members);
      } else if (!members.contains(member)) {
        members.add((WeaveType) member);
      }
    }
  }

  /**
   * The item type of an array, following references; empty for any other type.
   */
  public Option<WeaveType> getArrayType(WeaveType type) {
    if (type instanceof ArrayType arrayType) {
      return Option.apply(arrayType.of());
    }
    if (type instanceof ReferenceType referenceType) {
      return getArrayType(referenceType.resolveType());
    }
    return Option.empty();
  }

  /**
   * Follows references and nested intersections. When every member is then an object, the result
   * is one object with all their fields in order, closed or ordered only when every member is;
   * otherwise it is an intersection of those members.
   */
  public WeaveType resolveIntersection(Seq<WeaveType> types) {
    List<WeaveType> members = new ArrayList<>();
    addIntersectionMembers(JavaConverters.seqAsJavaList(types), members);
    if (members.size() == 1) {
      return members.get(0);
    }
    if (!members.stream().allMatch(ObjectType.class::isInstance)) {
      return new IntersectionType(JavaConverters.asScalaBuffer(members).toList());
    }
    List<KeyValuePairType> properties = new ArrayList<>();
    boolean closed = true;
    boolean ordered = true;
    for (WeaveType member : members) {
      ObjectType objectType = (ObjectType) member;
      for (var property : objectType.getProperties()) {
        properties.add((KeyValuePairType) property);
      }
      closed &= objectType.isClosed();
      ordered &= objectType.isOrdered();
    }
    return new ObjectType(JavaConverters.asScalaBuffer(properties).toList(), closed, ordered);
  }

  private static void addIntersectionMembers(List<? extends DWType> types, List<WeaveType> members) {
    for (DWType type : types) {
      DWType resolved = type;
      while (resolved instanceof ReferenceType referenceType) {
        resolved = referenceType.resolveType();
      }
      if (resolved instanceof IntersectionType nested) {
        addIntersectionMembers(List.of(nested.intersectionOf()), members);
      } else {
        members.add((WeaveType) resolved);
      }
    }
  }
}
