/*
 * Tests EagerPage, a page holding a fixed item list and an optional next-page token, and the
 * builder functions from its factory that turn raw results into pages. The basic case covers the
 * accessors, toString, equals and hashCode. The two builder cases show how a plain list and a map
 * with items and nextPage are each turned into a page.
 */
package com.garletia.connectivity.linkweave.api.interpreter;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.is;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class EagerPageTest {

  @Test
  public void basic() {
    String np = "NextPageData";
    Page<String> page1 = new EagerPage<>(List.of("One", "Two"), np);
    assertThat(page1.getItems(), hasItems("One", "Two"));
    assertThat(page1.getNextPage(), is(Optional.of(np)));
    // A null token becomes an empty Optional and is left out of toString.
    Page<String> page2 = new EagerPage<>(List.of("One", "Two"), null);
    assertThat(page2.getNextPage(), is(Optional.empty()));
    assertThat(page1.toString(), is("Page{items=[One, Two], nextPage=NextPageData}"));
    assertThat(page2.toString(), is("Page{items=[One, Two]}"));
    assertThat(page1.equals(page1), is(true));
    assertThat(page1.equals(page2), is(false));
    assertThat(page1.equals(null), is(false));
    assertThat(page1.hashCode() != page2.hashCode(), is(true));
  }

  @Test
  public void builderFromNotPaginated() {
    // With paginated set to false, the input is taken as the item list itself, and each item
    // passes through the mapper, so One becomes xOne.
    Function<Object, EagerPage<String>> fn = EagerPage.<String>factory().getBuilderFunction(false, data -> "x" + data);
    Page<String> page = fn.apply(List.of("One", "Two"));
    assertThat(page.getItems(), hasItems("xOne", "xTwo"));
    assertThat(page.getNextPage(), is(Optional.empty()));
  }

  @Test
  public void builderFromPaginated() {
    String np = "NextPageData";
    // With paginated set to true, the input is a map whose items entry is mapped item by item and
    // whose nextPage is carried over unchanged.
    Function<Object, EagerPage<Object>> fn = EagerPage.<Object>factory().getBuilderFunction(true, data -> "x" + data);
    EagerPage<Object> page = fn.apply(Map.of("items", List.of("One", "Two"), "nextPage", np));
    assertThat(page.getItems(), hasItems("xOne", "xTwo"));
    assertThat(page.getNextPage(), is(Optional.of(np)));
  }

}
