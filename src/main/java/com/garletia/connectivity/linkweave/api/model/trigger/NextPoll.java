package com.garletia.connectivity.linkweave.api.model.trigger;

import java.io.Serializable;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * The watermarks of a trigger poll: the greatest one seen so far, and the latest one the poll started from. Either may
 * be null.
 */
public class NextPoll implements Serializable {

  private static final long serialVersionUID = 1L;

  private final @Nullable Serializable greatestWatermark;
  private final @Nullable Serializable latestWatermark;

  public NextPoll(@Nullable Serializable greatestWatermark, @Nullable Serializable latestWatermark) {
    this.greatestWatermark = greatestWatermark;
    this.latestWatermark = latestWatermark;
  }

  public @Nullable Serializable getGreatestWatermark() {
    return greatestWatermark;
  }

  public @Nullable Serializable getLatestWatermark() {
    return latestWatermark;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    return o instanceof NextPoll nextPoll
        && Objects.equals(greatestWatermark, nextPoll.greatestWatermark)
        && Objects.equals(latestWatermark, nextPoll.latestWatermark);
  }

  @Override
  public int hashCode() {
    return Objects.hash(greatestWatermark, latestWatermark);
  }
}
