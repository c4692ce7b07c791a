// Stand-in for the DataWeave API, which no registry serves: the catalog loaded from declarations.
package org.mule.weave.v2.api.tooling.impl.ts.catalog;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.catalog.DWTypeCatalog;
import org.mule.weave.v2.interpreter.Compiler;
import org.mule.weave.v2.runtime.DynamicModuleComponentFactory;

/**
 * The types declared by a DataWeave text with no body.
 */
public class DefaultDWTypeCatalog implements DWTypeCatalog {

  private final Map<String, ? extends DWType> types;

  private DefaultDWTypeCatalog(Map<String, ? extends DWType> types) {
    this.types = types;
  }

  /**
   * @return a loader of catalogs.
   */
  public static Loader loader() {
    return new Loader();
  }

  @Override
  public Optional<DWType> getType(String name) {
    return Optional.ofNullable(types.get(name));
  }

  /**
   * Loads catalogs.
   */
  public static class Loader {

    private Loader() {
    }

    /**
     * @param catalog a header and type declarations.
     * @return the catalog of its declared types.
     */
    public DWTypeCatalog fromCatalog(String catalog) {
      Compiler compiler = new Compiler(DynamicModuleComponentFactory.apply()::moduleSource, Map.of());
      return new DefaultDWTypeCatalog(compiler.compile(catalog, List.of()).declaredTypes());
    }
  }
}
