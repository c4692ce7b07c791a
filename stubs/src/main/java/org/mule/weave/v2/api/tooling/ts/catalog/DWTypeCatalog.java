// Stand-in for the DataWeave API, which no registry serves: the types a catalog declares.
package org.mule.weave.v2.api.tooling.ts.catalog;

import java.util.Optional;

import org.mule.weave.v2.api.tooling.ts.DWType;

public interface DWTypeCatalog {

  /**
   * The type declared under the given name, or empty when the catalog declares none.
   */
  Optional<DWType> getType(String name);
}
