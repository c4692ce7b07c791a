// Stand-in for the DataWeave API, which no registry serves: an object metadata value.
package org.mule.weave.v2.api.tooling.ts;

public interface ObjectMetadataValue extends DWMetadataValue {

  /**
   * The fields in the order they are written.
   */
  KeyValuePairMetadataValue[] getProperties();
}
