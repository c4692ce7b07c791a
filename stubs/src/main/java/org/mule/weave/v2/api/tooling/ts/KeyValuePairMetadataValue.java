// Stand-in for the DataWeave API, which no registry serves: a field of an object metadata value.
package org.mule.weave.v2.api.tooling.ts;

public interface KeyValuePairMetadataValue extends DWMetadataValue {

  String getKey();

  DWMetadataValue getValue();
}
