package com.garletia.connectivity.linkweave.internal.dataweave;

import java.util.function.Function;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.runtime.api.DWValue;

/**
 * A constant: the literal {@code null} or an integer index.
 */
class LiteralExpression extends Expression {

  private final @Nullable DWValue value;

  LiteralExpression(@Nullable DWValue value) {
    this.value = value;
  }

  @Override
  public @Nullable DWValue evaluate(Function<String, DWValue> resolver) {
    return value;
  }
}
