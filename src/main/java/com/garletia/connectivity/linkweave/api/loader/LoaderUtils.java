package com.garletia.connectivity.linkweave.api.loader;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.model.ServiceManager;
import org.mule.weave.v2.runtime.api.DWScriptingBindings;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

/**
 * Reads what a DataWeave reference, such as {@code a::Module::connector.operations.op}, names.
 * Failures of the engine (an unknown reference, a module that does not compile) are thrown as they
 * come.
 */
public class LoaderUtils {

  private LoaderUtils() {
  }

  public static DWType inferType(DWScriptingEngine engine, String reference) {
    return engine.inferDWTypeOf(reference).orElseThrow();
  }

  /**
   * The value as Java: objects are maps in declaration order, functions stay callable.
   */
  public static @Nullable Object readValue(DWScriptingEngine engine, String reference) {
    return engine.compileDWScript(reference)
        .writeDWResult(DWScriptingBindings.builder().build(), ServiceManager.apply(), "application/java")
        .getContent();
  }
}
