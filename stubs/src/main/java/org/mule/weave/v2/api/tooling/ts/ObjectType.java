// Stand-in for the DataWeave API, which no registry serves: an object type.
package org.mule.weave.v2.api.tooling.ts;

/**
 * An object type: its fields in declaration order.
 */
public interface ObjectType extends DWType {

  KeyValuePairType[] getProperties();

  /**
   * A closed object allows no fields beyond those declared.
   */
  boolean isClosed();

  boolean isOrdered();
}
