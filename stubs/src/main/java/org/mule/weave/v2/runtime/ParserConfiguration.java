// Stand-in for the DataWeave API, which no registry serves: the parser's configuration.
package org.mule.weave.v2.runtime;

import java.util.List;
import java.util.Map;

import org.mule.weave.v2.parser.annotation.AnnotationProcessor;

/**
 * The annotation processors run while scripts compile, by the annotation's fully qualified name.
 */
public class ParserConfiguration {

  private final Map<String, List<AnnotationProcessor>> annotationProcessors;

  ParserConfiguration(Map<String, List<AnnotationProcessor>> annotationProcessors) {
    this.annotationProcessors = annotationProcessors;
  }

  Map<String, List<AnnotationProcessor>> getAnnotationProcessors() {
    return annotationProcessors;
  }
}
