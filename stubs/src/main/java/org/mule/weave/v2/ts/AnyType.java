// Stand-in for the DataWeave API, which no registry serves: the Any type.
package org.mule.weave.v2.ts;

/**
 * The type every value has.
 */
public class AnyType extends WeaveType {

  public static AnyType apply() {
    return new AnyType();
  }

  @Override
  public String getBaseType() {
    return "Any";
  }

  @Override
  public String toString() {
    return "Any";
  }
}
