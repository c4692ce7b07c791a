// Stand-in for the DataWeave API, which no registry serves: a reference to a named type.
package org.mule.weave.v2.api.tooling.ts;

public interface SimpleReferenceType extends ReferenceType {
}
