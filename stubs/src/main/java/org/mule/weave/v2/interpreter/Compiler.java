// Stand-in for the DataWeave API, which no registry serves: the compiler of scripts and modules.
package org.mule.weave.v2.interpreter;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.mule.weave.v2.parser.annotation.AnnotationProcessor;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.parser.phase.CompilationException;
import org.mule.weave.v2.ts.Metadata;
import org.mule.weave.v2.ts.SimpleReferenceType;
import org.mule.weave.v2.ts.WeaveType;

/**
 * Parses scripts, resolves their names, infers their types and loads the modules they import. Modules are loaded
 * once per compiler, and their values are evaluated once.
 */
public class Compiler {

  private final Function<String, Optional<String>> moduleSources;
  private final Map<String, List<AnnotationProcessor>> annotationProcessors;
  private final Map<String, Optional<Unit>> modules = new HashMap<>();
  private final Map<Unit, Evaluator.Instance> moduleInstances = new HashMap<>();
  /** References whose metadata does not yet include the metadata of the type they refer to. */
  private final Set<SimpleReferenceType> pendingReferences = new LinkedHashSet<>();

  /**
   * @param moduleSources        the text of a module by its fully qualified name.
   * @param annotationProcessors the processors by annotation fully qualified name.
   */
  public Compiler(Function<String, Optional<String>> moduleSources,
                  Map<String, List<AnnotationProcessor>> annotationProcessors) {
    this.moduleSources = moduleSources;
    this.annotationProcessors = annotationProcessors;
  }

  /**
   * @param script     the script text.
   * @param inputNames the names bound when it runs.
   * @return the compiled script.
   * @throws org.mule.weave.v2.parser.phase.CompilationException when the script is invalid or refers to a name
   *     that resolves to nothing.
   */
  public CompiledScript compile(String script, Collection<String> inputNames) {
    Unit unit = new Unit(this, NameIdentifier.ANONYMOUS_NAME().name(), Parser.parse(script), Set.copyOf(inputNames));
    unit.link();
    return new CompiledScript(this, unit);
  }

  /**
   * @return the module, loaded and linked on first use; empty when no module has that name.
   */
  synchronized Optional<Unit> module(String name) {
    Optional<Unit> module = modules.get(name);
    if (module == null) {
      module = moduleSources.apply(name).map(text -> new Unit(this, name, Parser.parse(text), Set.of()));
      modules.put(name, module);
      module.ifPresent(Unit::link);
    }
    return module;
  }

  /**
   * @param moduleName the module's fully qualified name.
   * @return the names of its top-level variables, in declaration order.
   * @throws CompilationException when no module has that name or the module is invalid.
   */
  public List<String> variableNames(String moduleName) {
    return module(moduleName)
        .orElseThrow(() -> new CompilationException("Unable to resolve reference of: `" + moduleName + "`"))
        .script().decls().stream()
        .filter(Ast.VarDecl.class::isInstance)
        .map(decl -> ((Ast.VarDecl) decl).name())
        .toList();
  }

  synchronized Evaluator.Instance moduleInstance(Unit module) {
    return moduleInstances.computeIfAbsent(module, m -> new Evaluator.Instance(m, Map.of()));
  }

  void process(String annotation, String moduleName, String declarationName) {
    annotationProcessors.getOrDefault(annotation, List.of()).forEach(p -> p.process(moduleName, declarationName));
  }

  synchronized void addPendingReference(SimpleReferenceType reference) {
    pendingReferences.add(reference);
  }

  /**
   * Gives each reference built so far the metadata of the type it refers to, after its own and without repeating a
   * name, so that the types handed out are complete.
   */
  synchronized void completeReferences() {
    while (!pendingReferences.isEmpty()) {
      complete(pendingReferences.iterator().next());
    }
  }

  private void complete(SimpleReferenceType reference) {
    if (!pendingReferences.remove(reference)) {
      return;
    }
    WeaveType target = reference.resolveType();
    if (target instanceof SimpleReferenceType targetReference) {
      complete(targetReference);
    }
    for (var metadata : target.getTypeMetadata()) {
      boolean present = false;
      for (var own : reference.getTypeMetadata()) {
        present |= own.getName().equals(metadata.getName());
      }
      if (!present) {
        reference.withMetadata((Metadata) metadata);
      }
    }
  }
}
