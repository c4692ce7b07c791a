/*
 * A Hamcrest matcher for one key-value pair of an object type, which the fieldLike factories
 * build. It compares the key name and the class of the value, and it checks whether the key is
 * required only when a required flag was given.
 */
package com.garletia.connectivity.linkweave.api.model.matchers;

import java.util.Objects;

import org.hamcrest.Description;
import org.hamcrest.TypeSafeMatcher;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;

public class ObjectFieldMatcher
    extends TypeSafeMatcher<KeyValuePairType> {

  private final String name;
  private final Class<?> type;
  /**
   * Boxed so that null can mean the required flag is not checked at all.
   */
  private final Boolean required;

  public ObjectFieldMatcher(String name, Class<?> type, Boolean required) {
    this.name = name;
    this.type = type;
    this.required = required;
  }

  @Override
  protected boolean matchesSafely(KeyValuePairType item) {
    boolean sameName =
        name == null ? item.getKeyName() == null : name.equals(item.getKeyName());
    boolean sameRequired = true;
    if (Objects.nonNull(required)) {
      // required true matches only a key whose isOptionalKey is false, and required false matches
      // only a key whose isOptionalKey is true.
      sameRequired = !required == item.isOptionalKey();
    }
    // A null value never matches, since Class.isInstance returns false for null.
    boolean sameTypeClass = type.isInstance(item.getValue());
    return sameName && sameRequired && sameTypeClass;
  }

  @Override
  public void describeTo(Description description) {
    description.appendText("an object field with name = ")
        .appendValue(name)
        .appendText(", required = ")
        .appendValue(required)
        .appendText(", type = ")
        .appendValue(type.getName());
  }

  public static ObjectFieldMatcher fieldLike(String name, Class<?> type, boolean required) {
    return new ObjectFieldMatcher(name, type, required);
  }

  public static ObjectFieldMatcher fieldLike(String name, Class<?> type) {
    return new ObjectFieldMatcher(name, type, null);
  }
}
