// Stand-in for the DataWeave API, which no registry serves: a metadata value that names a variable.
package org.mule.weave.v2.api.tooling.ts;

public interface VariableReferenceMetadataValue extends DWMetadataValue {
}
