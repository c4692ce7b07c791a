// Stand-in for the DataWeave API, which no registry serves: a reference to a named type.
package org.mule.weave.v2.ts;

import java.util.function.Supplier;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

/**
 * A reference to a declared type by its name. The target is looked up when resolved, so a type may
 * refer to itself.
 */
public class SimpleReferenceType extends ReferenceType implements org.mule.weave.v2.api.tooling.ts.SimpleReferenceType {

  public SimpleReferenceType(String name, Supplier<WeaveType> target) {
    super(name, target);
  }

  /**
   * The referenced type's name, without its module.
   */
  public String refName() {
    return getReferenceTypeName();
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitSimpleReferenceType(this);
  }
}
