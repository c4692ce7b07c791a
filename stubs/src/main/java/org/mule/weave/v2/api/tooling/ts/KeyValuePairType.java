// Stand-in for the DataWeave API, which no registry serves: an object field type.
package org.mule.weave.v2.api.tooling.ts;

/**
 * One field of an object type.
 */
public interface KeyValuePairType extends DWType {

  /**
   * The key's name as written, "_" for a key that matches any name.
   */
  String getKeyName();

  DWType getKey();

  DWType getValue();

  boolean isOptionalKey();

  boolean repeated();
}
