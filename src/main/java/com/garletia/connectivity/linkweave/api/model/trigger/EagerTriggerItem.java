package com.garletia.connectivity.linkweave.api.model.trigger;

/**
 * A trigger item whose value, watermark and identity are held in memory.
 */
public class EagerTriggerItem extends TriggerItem {

  private static final long serialVersionUID = 1L;

  public EagerTriggerItem(Object value, Object watermark, String identity) {
    super(value, watermark, identity);
  }
}
