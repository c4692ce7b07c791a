/*
 * Builds a trigger item by evaluating the whole live value to Java once and passing its value,
 * watermark and identity fields on; the live value is closed even when reading fails.
 */
package com.garletia.connectivity.linkweave.api.interpreter;

import com.garletia.connectivity.linkweave.api.model.trigger.TriggerItem;

import java.util.Map;

/**
 * A trigger item read from the live value of {@code {value, watermark, identity}}, which it closes.
 */
public class LazyTriggerItem extends TriggerItem {

  private static final long serialVersionUID = 1L;

  public LazyTriggerItem(DataWeaveLiveValue liveValue) {
    this(readItem(liveValue));
  }

  private LazyTriggerItem(Map<?, ?> item) {
    super(item.get("value"), item.get("watermark"), (String) item.get("identity"));
  }

  private static Map<?, ?> readItem(DataWeaveLiveValue liveValue) {
    try (liveValue) {
      Object item = liveValue.evalToNullableJava("result");
      // A null result has no fields, so it is refused before the cast.
      if (item == null) {
        throw new IllegalArgumentException("Can't build a trigger item from a null value");
      }
      return (Map<?, ?>) item;
    }
  }
}
