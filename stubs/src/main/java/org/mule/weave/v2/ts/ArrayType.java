// Stand-in for the DataWeave API, which no registry serves: an array type.
package org.mule.weave.v2.ts;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

public class ArrayType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.ArrayType {

  private final WeaveType of;

  public ArrayType(WeaveType of) {
    this.of = of;
  }

  /**
   * The type of the items.
   */
  public WeaveType of() {
    return of;
  }

  @Override
  public WeaveType arrayOf() {
    return of;
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitArrayType(this);
  }

  @Override
  public String getBaseType() {
    return "Array";
  }

  @Override
  public String toString() {
    return "Array<" + of + ">";
  }
}
