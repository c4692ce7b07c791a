// Stand-in for the DataWeave API, which no registry serves: the builder of scripting engines.
package org.mule.weave.v2.runtime.api;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.model.service.LoggingService;
import org.mule.weave.v2.parser.annotation.AnnotationProcessor;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.DynamicModuleComponentFactory;
import org.mule.weave.v2.runtime.ParserConfigurationBuilder;

/**
 * Builds a {@link DWScriptingEngine}.
 */
public class DWScriptingEngineBuilder {

  private final ParserConfigurationBuilder parserConfigurationBuilder = new ParserConfigurationBuilder();
  private @Nullable LoggingService loggingService;

  DWScriptingEngineBuilder() {
  }

  /**
   * @param loggingService the service the engine's users log failures to.
   * @return this builder.
   */
  public DWScriptingEngineBuilder withLoggingService(LoggingService loggingService) {
    this.loggingService = loggingService;
    return this;
  }

  /**
   * @param annotation the annotation's fully qualified name, such as {@code a::b::C::Name}.
   * @param processor  the processor handed each declaration carrying the annotation.
   * @return this builder.
   */
  public DWScriptingEngineBuilder withAnnotationProcessor(String annotation, AnnotationProcessor processor) {
    parserConfigurationBuilder.addAnnotationProcessor(NameIdentifier.fromFQN(annotation), processor);
    return this;
  }

  /**
   * @return a new engine.
   */
  public DWScriptingEngine build() {
    return new DataWeaveScriptingEngine(DynamicModuleComponentFactory.apply(), parserConfigurationBuilder.build(),
        loggingService);
  }
}
