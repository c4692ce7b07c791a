/*
 * Specifies how ObjectFieldSelector turns a slash-separated path string into a list of components
 * plus a relative flag, and how it turns them back into text. A leading '/' marks an absolute
 * selector. Quotes group text that may contain '/', and a doubled quote inside quotes is a literal
 * quote. toString applies the same quoting, so create(toString()) gives back the same path. The
 * tests also cover rejecting null and empty input, equality that includes the relative flag,
 * resolve for joining selectors, and evaluateOn, which walks a DataWeave type from a catalog field
 * by field.
 */
package com.garletia.connectivity.linkweave.api.model.provider;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.arrayContaining;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.is;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.impl.ts.catalog.DefaultDWTypeCatalog;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.IntersectionType;
import org.mule.weave.v2.api.tooling.ts.NumberType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.api.tooling.ts.catalog.DWTypeCatalog;

class ObjectFieldSelectorTest {


  @Test
  void validatesNonEmptyValue() {
    // An empty string is rejected with IllegalArgumentException, while null below raises
    // NullPointerException; both messages are matched exactly, so rewording them breaks these
    // checks.
    Exception exception = Assertions.assertThrows(IllegalArgumentException.class, () -> ObjectFieldSelector.create("")
    );

    assertThat(exception.getMessage(), equalTo("Value cannot be empty"));

    exception = Assertions.assertThrows(NullPointerException.class,
                                        () -> ObjectFieldSelector.create(null)
    );
    assertThat(exception.getMessage(), equalTo("Value cannot be null"));

    // The overload taking a relative flag and a list also rejects a null path, but no message is
    // checked for it.
    Assertions.assertThrows(NullPointerException.class, () -> ObjectFieldSelector.create(true, null));
  }

  @Test
  void simpleField() {
    ObjectFieldSelector objectFieldSelector = ObjectFieldSelector.create("property");
    assertThat(objectFieldSelector.getPath(), is(arrayContaining("property")));
    assertThat(objectFieldSelector.isRelative(), is(true));

    // The same single name with a leading slash yields the same component; only the relative flag
    // changes.
    objectFieldSelector = ObjectFieldSelector.create("/property");
    assertThat(objectFieldSelector.getPath(), is(arrayContaining("property")));
    assertThat(objectFieldSelector.isRelative(), is(false));
  }

  @Test
  void simpleQuotedField() {
    ObjectFieldSelector objectFieldSelector = ObjectFieldSelector.create("'property'");
    assertThat(objectFieldSelector.getPath(), is(arrayContaining("property")));
  }

  @Test
  void simpleEscapedField() {
    ObjectFieldSelector objectFieldSelector = ObjectFieldSelector.create("'prop \\.erty'");
    // The Java literal holds one backslash before the dot, and the parser keeps both as plain
    // characters, dropping only the surrounding quotes.
    assertThat(objectFieldSelector.getPath(), is(arrayContaining("prop \\.erty")));
  }


  @Test
  void nestedField() {
    ObjectFieldSelector objectFieldSelector = ObjectFieldSelector.create("/property1/property2");
    assertThat(objectFieldSelector.getPath(), is(arrayContaining("property1", "property2")));
    assertThat(objectFieldSelector.isRelative(), is(false));

    objectFieldSelector = ObjectFieldSelector.create("property1/property2");
    assertThat(objectFieldSelector.getPath(), is(arrayContaining("property1", "property2")));
    assertThat(objectFieldSelector.isRelative(), is(true));

    // A trailing slash adds no empty component: "property1/property2/" still parses to two names
    // and stays relative.
    objectFieldSelector = ObjectFieldSelector.create("property1/property2/");
    assertThat(objectFieldSelector.getPath(), is(arrayContaining("property1", "property2")));
    assertThat(objectFieldSelector.isRelative(), is(true));
  }

  @Test
  void nestedQuotedField() {
    ObjectFieldSelector objectFieldSelector = ObjectFieldSelector.create("/'property1'/'property2'");
    assertThat(objectFieldSelector.getPath(), is(arrayContaining("property1", "property2")));
  }

  @Test
  void mixedQuotedField() {
    // Quoted and bare components can be mixed in one path; each quote pair is stripped, leaving
    // three plain names.
    ObjectFieldSelector objectFieldSelector = ObjectFieldSelector.create("'property1'/'property2'/property3");
    assertThat(objectFieldSelector.getPath(), is(arrayContaining("property1", "property2", "property3")));
  }


  @Test
  void partiallyQuotedField() {
    // A quote may open in the middle of a component: "p'roperty1'" joins the bare p with the
    // quoted roperty1 into "property1".
    ObjectFieldSelector objectFieldSelector = ObjectFieldSelector.create("/p'roperty1'/'property2'");
    assertThat(objectFieldSelector.getPath(), is(arrayContaining("property1", "property2")));
  }

  @Test
  void unclosedQuote() {
    IllegalArgumentException ex =
        Assertions.assertThrows(IllegalArgumentException.class, () -> ObjectFieldSelector.create("/'property"));
    // The error message repeats the full input, including its leading slash.
    assertThat(ex.getMessage(), is("Never closed quote in path: /'property"));
  }

  @Test
  void testEquals() {
    ObjectFieldSelector objectFieldSelector1 = ObjectFieldSelector.create("propertyA");
    ObjectFieldSelector objectFieldSelector2 = ObjectFieldSelector.create("propertyA");
    ObjectFieldSelector objectFieldSelector3 = ObjectFieldSelector.create("propertyB");
    // Selector 4 has the same single name as selector 1 but is absolute, so it must compare
    // unequal, which shows that equality includes the relative flag.
    ObjectFieldSelector objectFieldSelector4 = ObjectFieldSelector.create("/propertyA");

    assertThat(objectFieldSelector1.equals(null), equalTo(false));
    assertThat(objectFieldSelector1.equals(objectFieldSelector1), equalTo(true));
    assertThat(objectFieldSelector1.equals(objectFieldSelector2), equalTo(true));
    assertThat(objectFieldSelector1.equals(objectFieldSelector3), equalTo(false));
    assertThat(objectFieldSelector1.equals(objectFieldSelector4), equalTo(false));

    assertThat(objectFieldSelector1.hashCode() == objectFieldSelector1.hashCode(), is(true));
    assertThat(objectFieldSelector1.hashCode() == objectFieldSelector2.hashCode(), is(true));
    // These inequality checks need distinct hash codes for these exact inputs, so a hash that
    // ignored either the name or the relative flag would fail here.
    assertThat(objectFieldSelector1.hashCode() == objectFieldSelector3.hashCode(), is(false));
    assertThat(objectFieldSelector1.hashCode() == objectFieldSelector4.hashCode(), is(false));
  }

  @Test
  void testToString() {
    // Parsed selectors without special characters print back unquoted, with a leading slash only
    // when absolute.
    assertThat(ObjectFieldSelector.create("a").toString(), is("a"));
    assertThat(ObjectFieldSelector.create("a/b").toString(), is("a/b"));
    assertThat(ObjectFieldSelector.create("/a/b").toString(), is("/a/b"));
  }

  @Test
  void toStringEscapesSlashInComponent() {
    // The constructor takes the relative flag first and the components as an array, skipping
    // parsing altogether.
    ObjectFieldSelector selector = new ObjectFieldSelector(false, new String[] {"a/b", "c"});
    // A component containing '/' is wrapped in quotes so that the slash is not read as a
    // separator, while a bare component such as c stays unquoted.
    assertThat(selector.toString(), is("/'a/b'/c"));
  }

  @Test
  void toStringEscapesQuoteInComponent() {
    ObjectFieldSelector selector = new ObjectFieldSelector(false, new String[] {"a'b", "c"});
    // A quote inside a component is doubled and the whole component is quoted: a'b prints as
    // 'a''b'.
    assertThat(selector.toString(), is("/'a''b'/c"));
  }

  @Test
  void toStringEscapesSlashAndQuote() {
    ObjectFieldSelector selector = new ObjectFieldSelector(false, new String[] {"a/'b", "c"});
    assertThat(selector.toString(), is("/'a/''b'/c"));
  }

  @Test
  void roundTripWithSlashInComponent() {
    ObjectFieldSelector original = new ObjectFieldSelector(false, new String[] {"a/b", "c"});
    // toString gives /'a/b'/c here, and create must read the quoted slash back as part of one
    // component rather than splitting on it.
    ObjectFieldSelector parsed = ObjectFieldSelector.create(original.toString());
    assertThat(parsed.getPath(), is(arrayContaining("a/b", "c")));
    assertThat(parsed.isRelative(), is(false));
  }

  @Test
  void roundTripWithQuoteInComponent() {
    ObjectFieldSelector original = new ObjectFieldSelector(false, new String[] {"a'b", "c"});
    ObjectFieldSelector parsed = ObjectFieldSelector.create(original.toString());
    assertThat(parsed.getPath(), is(arrayContaining("a'b", "c")));
    assertThat(parsed.isRelative(), is(false));
  }

  @Test
  void roundTripWithSlashAndQuoteInComponent() {
    // A relative single-component selector prints with no leading slash, so after the round trip
    // isRelative must still be true.
    ObjectFieldSelector original = new ObjectFieldSelector(true, new String[] {"x/y'z"});
    ObjectFieldSelector parsed = ObjectFieldSelector.create(original.toString());
    assertThat(parsed.getPath(), is(arrayContaining("x/y'z")));
    assertThat(parsed.isRelative(), is(true));
  }

  @Test
  void parseLiteralQuoteInQuotedField() {
    // Parsing mirrors toString: inside quotes, two quotes in a row are read as one literal quote.
    ObjectFieldSelector selector = ObjectFieldSelector.create("/'a''b'/c");
    assertThat(selector.getPath(), is(arrayContaining("a'b", "c")));
  }

  @Test
  void pathConstructor() {
    ObjectFieldSelector s = ObjectFieldSelector.create(false, List.of("property1", "property2"));
    assertThat(s.getPath(), is(arrayContaining("property1", "property2")));
    assertThat(s.isRelative(), is(false));
  }

  @Test
  void resolve() {
    ObjectFieldSelector s1 = ObjectFieldSelector.create(false, List.of("property1", "property2"));

    ObjectFieldSelector rel = ObjectFieldSelector.create(true, List.of("property3", "property4"));
    // Resolving a relative selector appends its components to the base, so property1/property2
    // plus property3/property4 gives four components.
    assertThat(s1.resolve(rel).getPath(), is(arrayContaining("property1", "property2", "property3", "property4")));

    ObjectFieldSelector abs = ObjectFieldSelector.create(false, List.of("property3", "property4"));
    // An absolute selector ignores the base, and its own path is returned unchanged.
    assertThat(s1.resolve(abs).getPath(), is(arrayContaining("property3", "property4")));
  }

  @Test
  void evaluateOn() {
    // Contact and Address are both intersections of object types, so looking up address or street
    // only succeeds if evaluateOn searches the parts of an intersection for the field.
    DWTypeCatalog catalog = DefaultDWTypeCatalog.loader().fromCatalog("""
                                                                      %dw 2.9

                                                                      type WithStreet = {
                                                                        street: String,
                                                                        number: Number
                                                                      }

                                                                      type WithNumber = {
                                                                        street: String,
                                                                        number: Number
                                                                      }

                                                                      type Address = WithStreet & WithNumber

                                                                      type WithName = {
                                                                        name: String
                                                                      }

                                                                      type WithAddress = {
                                                                        address: Address
                                                                      }

                                                                      type Contact = WithName & WithAddress
                                                                      """);

    DWType type = catalog.getType("Contact").orElseThrow();

    // The result passes through TypeUtils.resolveReferenceType before the instanceOf check,
    // because the address field is declared through the named type Address.
    assertThat(TypeUtils.resolveReferenceType(ObjectFieldSelector.create("/address").evaluateOn(type).orElseThrow()),
               instanceOf(IntersectionType.class));
    assertThat(ObjectFieldSelector.create("/address/street").evaluateOn(type).orElseThrow(), instanceOf(StringType.class));
    assertThat(ObjectFieldSelector.create("/address/number").evaluateOn(type).orElseThrow(), instanceOf(NumberType.class));
    // Descending past the String leaf gives Optional.empty rather than an exception, as does a
    // name that is absent at the top level.
    assertThat(ObjectFieldSelector.create("/address/street/missing").evaluateOn(type), is(Optional.empty()));
    assertThat(ObjectFieldSelector.create("/missing").evaluateOn(type), is(Optional.empty()));
  }
}
