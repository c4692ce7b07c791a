package com.garletia.connectivity.linkweave.api.interpreter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.mule.weave.v2.model.ServiceManager;

/**
 * The settings of a {@link ModelInterpreter}, built with {@link Builder}; it also holds the cache of compiled scripts
 * shared by the interpreter's calls.
 */
public class ModelInterpreterConfig {

  private final boolean base64EncodeTriggerState;
  private final ServiceManager serviceManager = ServiceManager.apply();
  private final Cache cache = new Cache();

  private ModelInterpreterConfig(boolean base64EncodeTriggerState) {
    this.base64EncodeTriggerState = base64EncodeTriggerState;
  }

  /**
   * Whether trigger state (watermarks and next pages) crosses the API serialized as base64 text.
   */
  public boolean shouldBase64EncodeTriggerState() {
    return base64EncodeTriggerState;
  }

  public ServiceManager getServiceManager() {
    return serviceManager;
  }

  Cache getCache() {
    return cache;
  }

  /**
   * A cache whose entries keep their own type: each key always maps to values of the type its computation returns.
   */
  static class Cache {

    private final Map<Object, Object> entries = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    <V> V computeIfAbsent(Object key, Function<Object, ? extends V> compute) {
      return (V) entries.computeIfAbsent(key, compute);
    }
  }

  public static class Builder {

    private boolean base64EncodeTriggerState;

    /**
     * Sets whether trigger state is base64 encoded; it is not by default.
     */
    public Builder base64EncodeTriggerState(boolean base64EncodeTriggerState) {
      this.base64EncodeTriggerState = base64EncodeTriggerState;
      return this;
    }

    public ModelInterpreterConfig build() {
      return new ModelInterpreterConfig(base64EncodeTriggerState);
    }
  }
}
