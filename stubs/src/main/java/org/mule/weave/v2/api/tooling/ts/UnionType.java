// Stand-in for the DataWeave API, which no registry serves: a union type.
package org.mule.weave.v2.api.tooling.ts;

public interface UnionType extends DWType {

  DWType[] unionOf();
}
