// Stand-in for the DataWeave API, which no registry serves: the scripting engine.
package org.mule.weave.v2.runtime;

import java.util.List;
import java.util.Optional;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.interpreter.Compiler;
import org.mule.weave.v2.model.service.LoggingService;
import org.mule.weave.v2.runtime.api.DWScript;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

/**
 * Compiles scripts, reading modules from a {@link DynamicModuleComponentFactory} and running the annotation processors
 * of a {@link ParserConfiguration}.
 */
public class DataWeaveScriptingEngine implements DWScriptingEngine {

  private final Compiler compiler;
  private final @Nullable LoggingService loggingService;

  /**
   * An engine reading modules from the classpath, with no annotation processors.
   */
  public DataWeaveScriptingEngine() {
    this(DynamicModuleComponentFactory.apply(), new ParserConfigurationBuilder().build());
  }

  /**
   * @param componentsFactory   the source of modules.
   * @param parserConfiguration the annotation processors.
   */
  public DataWeaveScriptingEngine(DynamicModuleComponentFactory componentsFactory,
                                  ParserConfiguration parserConfiguration) {
    this(componentsFactory, parserConfiguration, null);
  }

  /**
   * @param componentsFactory   the source of modules.
   * @param parserConfiguration the annotation processors.
   * @param loggingService      the logging service the engine's users log to.
   */
  public DataWeaveScriptingEngine(DynamicModuleComponentFactory componentsFactory,
                                  ParserConfiguration parserConfiguration,
                                  @Nullable LoggingService loggingService) {
    this.compiler = new Compiler(componentsFactory::moduleSource, parserConfiguration.getAnnotationProcessors());
    this.loggingService = loggingService;
  }

  /**
   * Compiles a script that uses no bindings.
   *
   * @param script the script text.
   * @return the compiled script.
   * @throws org.mule.weave.v2.parser.phase.CompilationException when the script is invalid.
   */
  public DataWeaveScript compile(String script) {
    return new DataWeaveScript(compiler.compile(script, List.of()));
  }

  @Override
  public DWScript compileDWScript(String script) {
    return compile(script);
  }

  @Override
  public DWScript compileDWScript(String script, String[] inputNames) {
    return new DataWeaveScript(compiler.compile(script, List.of(inputNames)));
  }

  @Override
  public Optional<DWType> inferDWTypeOf(String script) {
    return compiler.compile(script, List.of()).bodyType().map(DWType.class::cast);
  }

  @Override
  public List<String> getVariableNames(String moduleName) {
    return compiler.variableNames(moduleName);
  }

  @Override
  public Optional<LoggingService> getLoggingService() {
    return Optional.ofNullable(loggingService);
  }
}
