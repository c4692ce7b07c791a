package com.garletia.connectivity.linkweave.api.model.trigger;

import java.io.Serializable;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

/**
 * The checkpoint from which the next trigger page is read: the watermarks of the poll and the next-page value, which
 * is null on the last page.
 */
public class NextData implements Serializable {

  private static final long serialVersionUID = 1L;

  private final NextPoll nextPoll;
  private final @Nullable Serializable nextPage;

  public NextData(NextPoll nextPoll, @Nullable Serializable nextPage) {
    this.nextPoll = nextPoll;
    this.nextPage = nextPage;
  }

  public NextPoll getNextPoll() {
    return nextPoll;
  }

  public Optional<Serializable> getNextPage() {
    return Optional.ofNullable(nextPage);
  }
}
