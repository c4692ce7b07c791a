// Stand-in for the DataWeave API, which no registry serves: a type that refers to another one.
package org.mule.weave.v2.api.tooling.ts;

/**
 * A type that stands for another type, resolved when asked.
 */
public interface ReferenceType extends DWType {

  DWType resolveType();

  /**
   * The name the reference is written with.
   */
  String getReferenceTypeName();

  /**
   * A name that is the same for every reference to one declaration and differs between
   * declarations.
   */
  String getReferenceFQName();
}
