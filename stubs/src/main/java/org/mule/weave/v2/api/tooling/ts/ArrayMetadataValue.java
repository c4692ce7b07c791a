// Stand-in for the DataWeave API, which no registry serves: an array metadata value.
package org.mule.weave.v2.api.tooling.ts;

public interface ArrayMetadataValue extends DWMetadataValue {

  DWMetadataValue[] getElements();
}
