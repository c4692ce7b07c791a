// Stand-in for the DataWeave API, which no registry serves: a function type.
package org.mule.weave.v2.ts;

import java.util.List;
import java.util.stream.Collectors;

import scala.collection.JavaConverters;
import scala.collection.Seq;

/**
 * A function's parameters, in order, and its return type.
 */
public class FunctionType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.FunctionType {

  private final List<FunctionTypeParameter> parameters;
  private final WeaveType returnType;

  public FunctionType(Seq<FunctionTypeParameter> parameters, WeaveType returnType) {
    this.parameters = List.copyOf(JavaConverters.seqAsJavaList(parameters));
    this.returnType = returnType;
  }

  @Override
  public FunctionTypeParameter[] getParameters() {
    return parameters.toArray(new FunctionTypeParameter[0]);
  }

  @Override
  public WeaveType getReturnType() {
    return returnType;
  }

  @Override
  public String getBaseType() {
    return "Function";
  }

  @Override
  public String toString() {
    return parameters.stream().map(Object::toString).collect(Collectors.joining(", ", "(", ") -> ")) + returnType;
  }
}
