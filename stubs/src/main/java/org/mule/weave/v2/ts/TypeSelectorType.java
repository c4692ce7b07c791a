// Stand-in for the DataWeave API, which no registry serves: a field selected from a type.
package org.mule.weave.v2.ts;

import java.util.function.Supplier;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

/**
 * The type of one field of another type, as in {@code User.name}. The stand-in's scripts select no field of a type, so
 * it builds none; the library recognizes this kind of type.
 */
public abstract class TypeSelectorType extends ReferenceType
    implements org.mule.weave.v2.api.tooling.ts.TypeSelectorType {

  protected TypeSelectorType(String name, Supplier<WeaveType> target) {
    super(name, target);
  }

  /**
   * The selected field's name.
   */
  public abstract String refName();

  /**
   * The type the field is selected from.
   */
  public abstract WeaveType referencedType();

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitTypeSelectorType(this);
  }
}
