package com.garletia.connectivity.linkweave.api.interpreter;

import com.garletia.connectivity.linkweave.api.model.trigger.NextData;
import com.garletia.connectivity.linkweave.api.model.trigger.NextPoll;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerPage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

/**
 * A page of trigger items, read on demand from the live value of
 * {@code {items: [{value, watermark, identity}], nextPage?, nextPoll: {greatestWatermark, latestWatermark}}}. It owns
 * the live value and releases it when closed.
 */
public class LazyTriggerPage implements TriggerPage<LazyTriggerItem>, Result {

  private static final long serialVersionUID = 1L;

  private final DataWeaveLiveValue liveValue;

  public LazyTriggerPage(DataWeaveLiveValue liveValue) {
    this.liveValue = liveValue;
  }

  @Override
  public List<LazyTriggerItem> getItems() {
    int size = ((Number) liveValue.evalToNullableJava("sizeOf(result.items)")).intValue();
    List<LazyTriggerItem> items = new ArrayList<>(size);
    for (int i = 0; i < size; i++) {
      items.add(new LazyTriggerItem(liveValue.eval("result.items[" + i + "]")));
    }
    return items;
  }

  @Override
  public Optional<Serializable> getNextPage() {
    return Optional.ofNullable((Serializable) liveValue.evalToNullableJava("result.nextPage"));
  }

  @Override
  public NextPoll getNextPoll() {
    return new NextPoll((Serializable) liveValue.evalToNullableJava("result.nextPoll.greatestWatermark"),
                        (Serializable) liveValue.evalToNullableJava("result.nextPoll.latestWatermark"));
  }

  @Override
  public NextData getNextData() {
    return new NextData(getNextPoll(), getNextPage().orElse(null));
  }

  /**
   * One content per item {@code {value, watermark, identity}}, written as JSON.
   */
  @Override
  public Optional<Iterator<Content>> getRawItems() {
    return Optional.of(LazyPage.rawItems(liveValue));
  }

  @Override
  public Page<LazyTriggerItem> asJsonSerializable() {
    return new EagerPage<>(getItems(), getNextPage().orElse(null));
  }

  @Override
  public void close() {
    liveValue.close();
  }
}
