// Stand-in for the DataWeave API, which no registry serves: an intersection type.
package org.mule.weave.v2.api.tooling.ts;

public interface IntersectionType extends DWType {

  DWType[] intersectionOf();
}
