// Stand-in for the DataWeave API, which no registry serves: a field selected from a type.
package org.mule.weave.v2.api.tooling.ts;

/**
 * The type of one field of another type, as in {@code User.name}.
 */
public interface TypeSelectorType extends ReferenceType {
}
