/*
 * Exercises TriggerEagerPage. The first test covers the constructor, getters, toString format,
 * equals and hashCode. The second covers building a page from a map through the builder function
 * returned by triggerPageFactory.
 */
package com.garletia.connectivity.linkweave.api.model.trigger;

import static com.garletia.connectivity.linkweave.test.OptionalMatchers.isPresentAnd;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.nullValue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class TriggerEagerPageTest {

  @Test
  public void basic() {

    // The constructor arguments are value, watermark and identity, as the toString assertions
    // below confirm ("Item{value=One, watermark=1, identity=1}").
    EagerTriggerItem triggerItemOne = new EagerTriggerItem("One", 1, "1");
    EagerTriggerItem triggerItemTwo = new EagerTriggerItem("Two", 2, "2");

    String np = "NextPageData";
    // Both watermarks are null, so they print as "greatestWatermark=null, latestWatermark=null".
    NextPoll nextPoll = new NextPoll(null, null);

    TriggerPage<EagerTriggerItem> page1 = new TriggerEagerPage(List.of(triggerItemOne, triggerItemTwo), np, nextPoll);
    assertThat(page1.getItems().stream().map(EagerTriggerItem::getValue).toList(), hasItems("One", "Two"));
    assertThat(page1.getNextPage(), isPresentAnd(is(np)));
    assertThat(page1.getNextPoll(), equalTo(nextPoll));

    // A null next page must surface as Optional.empty() from getNextPage.
    TriggerPage<EagerTriggerItem> page2 = new TriggerEagerPage(List.of(triggerItemOne, triggerItemTwo), null, new NextPoll("111", "222"));
    assertThat(page2.getNextPage(), is(Optional.empty()));

    assertThat(page1.toString(), is("{" +
                                        "items=[Item{value=One, watermark=1, identity=1}, " +
                                        "Item{value=Two, watermark=2, identity=2}], " +
                                        "nextPage=NextPageData, " +
                                        "nextPoll= { greatestWatermark=null, latestWatermark=null}" +
                                        "}"));
    // With no next page, the "nextPage=" entry is left out of toString entirely rather than
    // printed as null.
    assertThat(page2.toString(), is("{" +
                                        "items=[Item{value=One, watermark=1, identity=1}, " +
                                        "Item{value=Two, watermark=2, identity=2}], " +
                                        "nextPoll= { greatestWatermark=111, latestWatermark=222}" +
                                        "}"));

    assertThat(page1.equals(page1), is(true));
    // Both pages hold the same items but differ in next page and next poll, so equals must return
    // false.
    assertThat(page1.equals(page2), is(false));

    // The test also requires different hash codes for these two pages.
    assertThat(page1.hashCode() != page2.hashCode(), is(true));
  }

  @Test
  public void builderFromPaginatedDataTriggers() {

    String np = "NextPageData";
    Map<String, Integer> nPoll = new HashMap<>();
    nPoll.put("greatestWatermark", 111);

    // The mapper is applied to each element of the map's "items" list; for example, "One" becomes
    // an item with value "xOne".
    Function<Object, TriggerEagerPage> fn = TriggerEagerPage
        .triggerPageFactory()
        .getBuilderFunction(true, (data) -> new EagerTriggerItem("x" + data, 1, "1"));

    // The "nextPoll" map sets only greatestWatermark, so latestWatermark is expected to come out
    // null.
    TriggerEagerPage page = fn.apply(Map.of("items", List.of("One", "Two"),
                                            "nextPage", np,
                                            "value", "original-value",
                                            "nextPoll", nPoll));

    assertThat(page.getItems().stream().map(TriggerItem::getValue).toList(), hasItems("xOne", "xTwo"));

    Serializable greatestWatermarkObject = page.getNextPoll().getGreatestWatermark();
    Serializable latestWatermarkObject = page.getNextPoll().getLatestWatermark();
    Serializable nextPageObject = page.getNextPage().orElseThrow();
    assertThat(nextPageObject, is(np));
    // The watermark keeps the Integer 111 from the input map; it is not turned into a string.
    assertThat(greatestWatermarkObject, is(111));
    assertThat(latestWatermarkObject, nullValue());

  }
}
