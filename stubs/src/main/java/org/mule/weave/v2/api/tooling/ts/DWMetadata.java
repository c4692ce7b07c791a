// Stand-in for the DataWeave API, which no registry serves: a metadata entry of a type.
package org.mule.weave.v2.api.tooling.ts;

public interface DWMetadata {

  String getName();

  DWMetadataValue getValue();
}
