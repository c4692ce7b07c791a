// Stand-in for the DataWeave API, which no registry serves: where a type or value was declared.
package org.mule.weave.v2.api.tooling.location;

import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

/**
 * The place a type or metadata value comes from.
 */
public interface Location {

  /**
   * The module the declaration is in; its {@code toString()} is the module's fully qualified name.
   */
  NameIdentifier getResourceIdentifier();
}
