// Stand-in for the DataWeave API, which no registry serves: the compiler of scripts and modules.
package org.mule.weave.v2.interpreter;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.mule.weave.v2.parser.annotation.AnnotationProcessor;

/**
 * Parses scripts, resolves their names, infers their types and loads the modules they import.
 */
public class Compiler {

  /**
   * @param moduleSources        the text of a module by its fully qualified name.
   * @param annotationProcessors the processors by annotation fully qualified name.
   */
  public Compiler(Function<String, Optional<String>> moduleSources,
                  Map<String, List<AnnotationProcessor>> annotationProcessors) {
  }

  /**
   * @param script     the script text.
   * @param inputNames the names bound when it runs.
   * @return the compiled script.
   */
  public CompiledScript compile(String script, Collection<String> inputNames) {
    throw new UnsupportedOperationException();
  }
}
