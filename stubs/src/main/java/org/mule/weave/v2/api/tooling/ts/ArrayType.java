// Stand-in for the DataWeave API, which no registry serves: an array type.
package org.mule.weave.v2.api.tooling.ts;

public interface ArrayType extends DWType {

  /**
   * The type of the items.
   */
  DWType arrayOf();
}
