// Stand-in for the DataWeave API, which no registry serves: a parameter of a function type.
package org.mule.weave.v2.ts;

public class FunctionTypeParameter implements org.mule.weave.v2.api.tooling.ts.FunctionTypeParameter {

  private final String name;
  private final WeaveType type;

  public FunctionTypeParameter(String name, WeaveType type) {
    this.name = name;
    this.type = type;
  }

  @Override
  public WeaveType getType() {
    return type;
  }

  @Override
  public String toString() {
    return name + ": " + type;
  }
}
