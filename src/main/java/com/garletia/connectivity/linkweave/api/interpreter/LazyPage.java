package com.garletia.connectivity.linkweave.api.interpreter;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;

/**
 * A page of a paginated operation, read on demand from the live value of {@code {items: [...], nextPage?: {args}}}.
 * It owns the live value and releases it when closed; {@link #asJsonSerializable()} gives a copy that outlives it.
 */
public class LazyPage implements Page<Object>, Result {

  private static final long serialVersionUID = 1L;

  private final DataWeaveLiveValue liveValue;

  public LazyPage(DataWeaveLiveValue liveValue) {
    this.liveValue = liveValue;
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<Object> getItems() {
    return (List<Object>) liveValue.evalToNullableJava("result.items");
  }

  @Override
  public Optional<Serializable> getNextPage() {
    return Optional.ofNullable((Serializable) liveValue.evalToNullableJava("result.nextPage"));
  }

  /**
   * One content per item, holding the item written as JSON.
   */
  @Override
  public Optional<Iterator<Content>> getRawItems() {
    return Optional.of(rawItems(liveValue));
  }

  @Override
  public Page<Object> asJsonSerializable() {
    return new EagerPage<>(getItems(), getNextPage().orElse(null));
  }

  @Override
  public void close() {
    liveValue.close();
  }

  /**
   * Iterates the items of a page value as contents written as JSON.
   */
  static Iterator<Content> rawItems(DataWeaveLiveValue page) {
    int size = ((Number) page.evalToNullableJava("sizeOf(result.items)")).intValue();
    return new Iterator<>() {
      private int index;

      @Override
      public boolean hasNext() {
        return index < size;
      }

      @Override
      public Content next() {
        if (!hasNext()) {
          throw new NoSuchElementException();
        }
        return new Content(page.eval("result.items[" + index++ + "]"), true);
      }
    };
  }
}
