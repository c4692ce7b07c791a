// Stand-in for the DataWeave API, which no registry serves: a compiled script.
package org.mule.weave.v2.interpreter;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.interpreter.Ast.TypeDecl;
import org.mule.weave.v2.ts.WeaveType;

/**
 * A compiled script: its declarations and body.
 */
public class CompiledScript {

  private final Compiler compiler;
  private final Unit unit;

  CompiledScript(Compiler compiler, Unit unit) {
    this.compiler = compiler;
    this.unit = unit;
  }

  /**
   * @param bindings the values of the binding names.
   * @return the value of the body.
   * @throws org.mule.weave.v2.core.exception.ExecutionException when the script fails.
   */
  public @Nullable Object run(Map<String, @Nullable Object> bindings) {
    Ast.Expr body = unit.script().body();
    if (body == null) {
      throw new org.mule.weave.v2.core.exception.ExecutionException("The script has no body");
    }
    return new Evaluator.Instance(unit, bindings).eval(body);
  }

  /**
   * @return the type of the body, empty when there is no body.
   */
  public Optional<WeaveType> bodyType() {
    Ast.Expr body = unit.script().body();
    if (body == null) {
      return Optional.empty();
    }
    WeaveType type = unit.infer(body, Map.of());
    compiler.completeReferences();
    return Optional.of(type);
  }

  /**
   * @return the types the script declares, by name.
   */
  public Map<String, WeaveType> declaredTypes() {
    Map<String, WeaveType> types = new LinkedHashMap<>();
    unit.script().decls().stream().filter(TypeDecl.class::isInstance)
        .forEach(d -> types.put(((TypeDecl) d).name(), unit.declaredType(((TypeDecl) d).name())));
    compiler.completeReferences();
    return types;
  }
}
