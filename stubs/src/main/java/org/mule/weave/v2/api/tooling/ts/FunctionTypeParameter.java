// Stand-in for the DataWeave API, which no registry serves: a parameter of a function type.
package org.mule.weave.v2.api.tooling.ts;

public interface FunctionTypeParameter {

  DWType getType();
}
