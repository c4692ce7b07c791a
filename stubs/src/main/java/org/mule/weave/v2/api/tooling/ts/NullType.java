// Stand-in for the DataWeave API, which no registry serves: the Null type.
package org.mule.weave.v2.api.tooling.ts;

public interface NullType extends DWType {
}
