/*
 * Holds one page of results fully in memory, together with an optional token that points to the
 * next page, and builds such pages from loosely typed data. A PageFactory from factory() hands out
 * a function through getBuilderFunction. For paginated data, that function reads the "items" list
 * and the "nextPage" value from a map. For non-paginated data, it treats the whole object as the
 * item list. Each raw item passes through the caller's buildItem function.
 */
package com.garletia.connectivity.linkweave.api.interpreter;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;

/**
 * A default implementation for a page holding all items in memory.
 */
public class EagerPage<T> implements Page<T> {

  private static final long serialVersionUID = 1L;

  private final List<T> items;
  private final @Nullable Serializable nextPage;

  public EagerPage(List<T> items, @Nullable Serializable nextPage) {
    // The copy is unmodifiable, so getItems can hand it out directly; List.copyOf throws on a null
    // list or null elements.
    this.items = List.copyOf(items);
    this.nextPage = nextPage;
  }

  @Override
  public List<T> getItems() {
    return items;
  }

  @Override
  public Optional<Serializable> getNextPage() {
    // A null token means there is no further page and is reported as an empty Optional.
    return Optional.ofNullable(nextPage);
  }

  @Override
  public Optional<Iterator<Content>> getRawItems() {
    // The items are already built, so no raw content iterator is offered.
    return Optional.empty();
  }

  @Override
  public Page<T> asJsonSerializable() {
    return this;
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("Page{items=").append(items);
    if (nextPage != null)
      sb.append(", nextPage=").append(nextPage);
    return sb.append('}').toString();
  }

  @Override
  public boolean equals(final @Nullable Object o) {
    if (this == o)
      return true;
    // Only items and token are compared, so a subclass instance can equal a plain EagerPage.
    if (o instanceof EagerPage<?> page) {
      return Objects.equals(items, page.items) &&
        Objects.equals(nextPage, page.nextPage);
    }
    return false;
  }

  public static <I> PageFactory<I> factory() {
    return new PageFactory<>();
  }

  @Override
  public int hashCode() {
    return Objects.hash(items, nextPage);
  }

  @Override
  public void close() throws Exception {

  }

  protected static abstract class AbstractPageFactory<P extends EagerPage<I>, I> {

    public Function<Object, P> getBuilderFunction(boolean paginated,
                                                  Function<Object, ? extends I> buildItem) {
      // The paginated flag is read once here, so the returned function always takes the same
      // branch.
      return paginated ?
        (data -> fromPaginatedData(data, buildItem)) :
        (data -> fromNotPaginatedData(data, buildItem));
    }

    public abstract P fromNotPaginatedData(Object data,
                                           Function<Object, ? extends I> buildItem);

    public abstract P fromPaginatedData(Object data,
                                        Function<Object, ? extends I> buildItem);

    protected static <P, Q> List<Q> mapList(List<P> l,
                                            Function<? super P, ? extends Q> buildItem) {
      return l.stream().<Q>map(buildItem).toList();
    }

    protected List<I> getItems(Function<Object, ? extends I> buildItem, Map<?, ?> pageMap) {
      // The "items" entry must be a List; a missing entry fails in mapList, and another type fails
      // the cast.
      return mapList((List<Object>) pageMap.get("items"), buildItem);
    }

  }

  public static class PageFactory<I>
    extends EagerPage.AbstractPageFactory<EagerPage<I>, I> {

    @Override
    public EagerPage<I> fromNotPaginatedData(Object data,
                                             Function<Object, ? extends I> buildItem) {
      // The data must itself be a List, and the page gets no next-page token.
      return new EagerPage<>(mapList((List<Object>) data, buildItem), null);
    }

    @Override
    public EagerPage<I> fromPaginatedData(Object data,
                                          Function<Object, ? extends I> buildItem) {
      Map<?, ?> pageMap = (Map<?, ?>) data;
      // A missing "nextPage" key gives null, which marks the last page; a non-Serializable value
      // fails the cast.
      return new EagerPage<>(super.getItems(buildItem, pageMap),
        (Serializable) pageMap.get("nextPage"));
    }

  }

}
