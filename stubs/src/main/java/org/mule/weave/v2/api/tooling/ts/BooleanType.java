// Stand-in for the DataWeave API, which no registry serves: the Boolean type.
package org.mule.weave.v2.api.tooling.ts;

public interface BooleanType extends DWType {
}
