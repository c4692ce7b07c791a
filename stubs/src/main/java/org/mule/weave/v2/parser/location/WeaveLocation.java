// Stand-in for the DataWeave API, which no registry serves: a location in a DataWeave resource.
package org.mule.weave.v2.parser.location;

import org.mule.weave.v2.api.tooling.location.Location;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

/**
 * A location in the module or script named by its resource name.
 */
public class WeaveLocation implements Location {

  private final NameIdentifier resourceName;

  public WeaveLocation(NameIdentifier resourceName) {
    this.resourceName = resourceName;
  }

  public NameIdentifier resourceName() {
    return resourceName;
  }

  @Override
  public NameIdentifier getResourceIdentifier() {
    return resourceName;
  }

  @Override
  public String toString() {
    return resourceName.name();
  }
}
