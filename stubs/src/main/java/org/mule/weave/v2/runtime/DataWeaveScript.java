// Stand-in for the DataWeave API, which no registry serves: a compiled script.
package org.mule.weave.v2.runtime;

import java.util.HashMap;
import java.util.Map;

import org.mule.weave.v2.interpreter.CompiledScript;
import org.mule.weave.v2.interpreter.Values;
import org.mule.weave.v2.model.ServiceManager;
import org.mule.weave.v2.runtime.api.DWExecuteResult;
import org.mule.weave.v2.runtime.api.DWResult;
import org.mule.weave.v2.runtime.api.DWScript;
import org.mule.weave.v2.runtime.api.DWScriptingBindings;

/**
 * A compiled script.
 */
public class DataWeaveScript implements DWScript {

  private final CompiledScript script;

  DataWeaveScript(CompiledScript script) {
    this.script = script;
  }

  /**
   * Runs the script.
   *
   * @param bindings       the values of the binding names.
   * @param serviceManager the services of the run.
   * @return the result.
   */
  public ExecuteResult exec(ScriptingBindings bindings, ServiceManager serviceManager) {
    return new ExecuteResult(DataWeaveValue.of(script.run(bindings.values())));
  }

  @Override
  public DWExecuteResult execute(DWScriptingBindings bindings, ServiceManager serviceManager) {
    return exec(toScriptingBindings(bindings), serviceManager);
  }

  @Override
  public DWResult writeDWResult(DWScriptingBindings bindings, ServiceManager serviceManager, String mimeType) {
    Object value = script.run(toScriptingBindings(bindings).values());
    return new DWResult(mimeType.equals("application/json") ? Values.toJson(value) : Values.toJava(value));
  }

  private static ScriptingBindings toScriptingBindings(DWScriptingBindings bindings) {
    Map<String, Object> values = new HashMap<>();
    bindings.getBindings().forEach((name, value) -> values.put(name, Values.fromJava(value.value())));
    bindings.getLiteralValues().forEach((name, value) -> values.put(name, ((DataWeaveValue) value).internal()));
    return new ScriptingBindings(values);
  }
}
