// Stand-in for the DataWeave API, which no registry serves: conversions of values.
package org.mule.weave.v2.interpreter;

import java.util.function.Function;

import org.jspecify.annotations.Nullable;

/**
 * Converts the engine's values from and to Java values, model values and JSON.
 */
public final class Values {

  private Values() {
  }

  public static @Nullable Object unwrap(@Nullable Object value) {
    throw new UnsupportedOperationException();
  }

  public static @Nullable Object fromJava(@Nullable Object value) {
    throw new UnsupportedOperationException();
  }

  public static @Nullable Object toJava(@Nullable Object value) {
    throw new UnsupportedOperationException();
  }

  public static String toJson(@Nullable Object value) {
    throw new UnsupportedOperationException();
  }

  public static <V> @Nullable Object toModel(@Nullable Object value, Function<@Nullable Object, V> wrap) {
    throw new UnsupportedOperationException();
  }
}
