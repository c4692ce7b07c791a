// Stand-in for the DataWeave API, which no registry serves: a field selected from a type.
package org.mule.weave.v2.ts;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;
import org.mule.weave.v2.utils.StringEscapeHelper;

/**
 * The type of one field of another type, as in {@code User.name}. It resolves to that field's value
 * type, looked up through references and intersections when resolved.
 */
public class TypeSelectorType extends ReferenceType implements org.mule.weave.v2.api.tooling.ts.TypeSelectorType {

  private final WeaveType referencedType;
  private final String field;

  public TypeSelectorType(WeaveType referencedType, String field) {
    super(referencedType + "." + (StringEscapeHelper.keyRequiresQuotes(field) ? "\"" + field + "\"" : field),
          () -> select(referencedType, field));
    this.referencedType = referencedType;
    this.field = field;
  }

  /**
   * The selected field's name.
   */
  public String refName() {
    return field;
  }

  public WeaveType referencedType() {
    return referencedType;
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitTypeSelectorType(this);
  }

  private static WeaveType select(WeaveType type, String field) {
    WeaveType found = find(type, field);
    if (found == null) {
      throw new IllegalStateException("Type " + type + " has no field '" + field + "'");
    }
    return found;
  }

  private static @Nullable WeaveType find(WeaveType type, String field) {
    if (type instanceof ReferenceType referenceType) {
      return find(referenceType.resolveType(), field);
    }
    if (type instanceof ObjectType objectType) {
      for (var property : objectType.getProperties()) {
        if (property.getKeyName().equals(field)) {
          return (WeaveType) property.getValue();
        }
      }
    } else if (type instanceof IntersectionType intersectionType) {
      for (DWType member : intersectionType.intersectionOf()) {
        WeaveType found = find((WeaveType) member, field);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
