package com.garletia.connectivity.linkweave.api.model.trigger;

import com.garletia.connectivity.linkweave.api.interpreter.Page;

/**
 * A page of polled trigger items, with the watermarks for the next poll.
 *
 * @param <T> the type of the items.
 */
public interface TriggerPage<T extends TriggerItem> extends Page<T> {

  NextPoll getNextPoll();

  /**
   * The checkpoint from which the next page is read; its next-page part is empty on the last page.
   */
  NextData getNextData();

}
