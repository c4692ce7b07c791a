// Stand-in for the DataWeave API, which no registry serves: the Null type.
package org.mule.weave.v2.ts;

/**
 * The type of null.
 */
public class NullType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.NullType {

  public static NullType apply() {
    return new NullType();
  }

  @Override
  public String getBaseType() {
    return "Null";
  }

  @Override
  public String toString() {
    return "Null";
  }
}
