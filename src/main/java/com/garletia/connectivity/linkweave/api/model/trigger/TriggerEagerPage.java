/*
 * Holds one fully loaded page of trigger items together with the watermarks for the next poll, and
 * builds such pages from map-shaped results. The factory reads the items, the optional next-page
 * token and a nested nextPoll map, then hands them to the constructor. getNextData later joins the
 * poll watermarks and the page token into one checkpoint. Non-paginated input is refused, since
 * every trigger page is built from paginated data.
 */
package com.garletia.connectivity.linkweave.api.model.trigger;

import com.garletia.connectivity.linkweave.api.interpreter.EagerPage;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;

public class TriggerEagerPage extends EagerPage<EagerTriggerItem> implements TriggerPage<EagerTriggerItem> {

  private static final long serialVersionUID = 1L;

  private final NextPoll nextPoll;

  /**
   * Create a page with the checkpointing data
   * 
   * @param items    The items included in this page
   * @param nextPage The nextPage information.
   * @param nextPoll The watermarks for the next poll.
   */
  public TriggerEagerPage(List<EagerTriggerItem> items, @Nullable Serializable nextPage, NextPoll nextPoll) {
    super(items, nextPage);
    this.nextPoll = nextPoll;
  }

  public NextPoll getNextPoll() {
    return nextPoll;
  }

  public NextData getNextData() {
    // An absent next page becomes null, which marks the last page in the returned checkpoint.
    return new NextData(nextPoll, this.getNextPage().orElse(null));
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("{items=").append(this.getItems());
    this.getNextPage().ifPresent(nextPage -> sb.append(", nextPage=").append(nextPage));
    sb.append(", nextPoll= ")
        .append("{ greatestWatermark=").append(nextPoll.getGreatestWatermark())
        .append(", latestWatermark=").append(nextPoll.getLatestWatermark())
        .append("}");
    sb.append('}');
    return sb.toString();
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }

    // Pages are equal when the items, the Optional next page and nextPoll all match; hashCode uses
    // the same three values, so equal pages hash alike.
    if (o instanceof TriggerEagerPage result) {
      return Objects.equals(this.getItems(), result.getItems()) &&
          Objects.equals(this.getNextPage(), result.getNextPage()) &&
          Objects.equals(nextPoll, result.getNextPoll());
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.getItems(), nextPoll, this.getNextPage());
  }

  public static TriggerPageFactory triggerPageFactory() {
    return new TriggerPageFactory();
  }

  public static class TriggerPageFactory extends AbstractPageFactory<TriggerEagerPage, EagerTriggerItem> {

    @Override
    public TriggerEagerPage fromNotPaginatedData(Object data, Function<Object, ? extends EagerTriggerItem> buildItem) {
      throw new UnsupportedOperationException("Triggers always act as paginated operations");
    }

    @Override
    public TriggerEagerPage fromPaginatedData(Object data, Function<Object, ? extends EagerTriggerItem> buildItem) {
      // The data must be a Map whose nextPoll entry is itself a Map: a non-Map value throws
      // ClassCastException, and a missing nextPoll entry makes the reads below throw
      // NullPointerException.
      Map<?, ?> pageMap = (Map<?, ?>) data;
      Map<?, ?> nextPoll = (Map<?, ?>) pageMap.get("nextPoll");
      Serializable greatestWatermark = (Serializable) nextPoll.get("greatestWatermark");
      Serializable latestWatermark = (Serializable) nextPoll.get("latestWatermark");
      Serializable nextPage = (Serializable) pageMap.get("nextPage");

      return new TriggerEagerPage(
                             mapList((List<?>) pageMap.get("items"), buildItem),
                             nextPage,
                             new NextPoll(greatestWatermark, latestWatermark));
    }
  }
}
