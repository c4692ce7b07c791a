/*
 * Immutable value for one polled trigger item, made of the payload, its watermark and an identity
 * string. All three are set once in the constructor and are only exposed through the getters and
 * toString.
 */
package com.garletia.connectivity.linkweave.api.model.trigger;

import java.io.Serializable;

public class TriggerItem implements Serializable {

  private static final long serialVersionUID = 1L;
  private final Object value;
  private final Object watermark;
  private final String identity;

  public TriggerItem(Object value, Object watermark, String identity) {
    this.value = value;
    this.watermark = watermark;
    this.identity = identity;
  }

  public Object getValue() {
    return value;
  }

  public Object getWatermark() {
    return watermark;
  }

  public String getIdentity() {
    return identity;
  }

  @Override
  public String toString() {
    return "Item{" +
        "value=" + value +
        ", watermark=" + watermark +
        ", identity=" + identity +
        '}';
  }
}
