/*
 * Evaluates a field selection on an object value, passing null along, so a chain like a.b.c gives
 * null once any step is missing.
 */
package com.garletia.connectivity.linkweave.internal.dataweave;

import java.util.Map;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.runtime.api.DWValue;

/**
 * {@code target.field}: null when the field is missing or the target is null.
 */
public class FieldSelectionExpression extends Expression {

  private final Expression target;
  private final String field;

  FieldSelectionExpression(Expression target, String field) {
    this.target = target;
    this.field = field;
  }

  @Override
  public @Nullable DWValue evaluate(Function<String, DWValue> resolver) {
    DWValue value = target.evaluate(resolver);
    // A null result and a value whose model is null both count as missing.
    Object model = value == null ? null : value.value();
    if (model == null) {
      return null;
    }
    if (!(model instanceof Map<?, ?> object)) {
      throw new IllegalArgumentException("Cannot select field '" + field + "' from a non-object: " + describe(value));
    }
    // A missing key gives null from Map.get; the entries are cast to DataWeave values, as
    // toDataWeaveValue stores them.
    return (DWValue) object.get(field);
  }
}
