// Stand-in for the DataWeave API, which no registry serves: a function type.
package org.mule.weave.v2.api.tooling.ts;

public interface FunctionType extends DWType {

  FunctionTypeParameter[] getParameters();

  DWType getReturnType();
}
