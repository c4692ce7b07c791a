// Stand-in for the DataWeave API, which no registry serves: the source of modules.
package org.mule.weave.v2.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * Finds the text of a module: module {@code a::b::C} is the classpath resource {@code a/b/C.dwl}.
 */
public class DynamicModuleComponentFactory {

  private DynamicModuleComponentFactory() {
  }

  /**
   * @return a factory reading the context class loader's resources.
   */
  public static DynamicModuleComponentFactory apply() {
    return new DynamicModuleComponentFactory();
  }

  /**
   * @param moduleName the module's fully qualified name.
   * @return its text, empty when there is no such module.
   */
  public Optional<String> moduleSource(String moduleName) {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader == null) {
      loader = DynamicModuleComponentFactory.class.getClassLoader();
    }
    try (InputStream in = loader.getResourceAsStream(moduleName.replace("::", "/") + ".dwl")) {
      return in == null ? Optional.empty() : Optional.of(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
