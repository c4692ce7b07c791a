// Stand-in for the DataWeave API, which no registry serves: the builder of parser configurations.
package org.mule.weave.v2.runtime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.mule.weave.v2.parser.annotation.AnnotationProcessor;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

/**
 * Builds a {@link ParserConfiguration}.
 */
public class ParserConfigurationBuilder {

  private final Map<String, List<AnnotationProcessor>> annotationProcessors = new LinkedHashMap<>();

  /**
   * @param annotation the annotation's fully qualified name.
   * @param processor  the processor handed each declaration carrying the annotation.
   * @return this builder.
   */
  public ParserConfigurationBuilder addAnnotationProcessor(NameIdentifier annotation, AnnotationProcessor processor) {
    annotationProcessors.computeIfAbsent(annotation.name(), k -> new ArrayList<>()).add(processor);
    return this;
  }

  /**
   * @return the configuration.
   */
  public ParserConfiguration build() {
    return new ParserConfiguration(new LinkedHashMap<>(annotationProcessors));
  }
}
