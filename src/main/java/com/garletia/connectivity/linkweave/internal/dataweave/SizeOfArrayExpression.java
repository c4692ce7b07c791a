/*
 * Counts the items of an array expression, as compiled from sizeOf(...).
 */
package com.garletia.connectivity.linkweave.internal.dataweave;

import java.util.function.Function;

import org.mule.weave.v2.runtime.api.DWValue;

/**
 * {@code sizeOf(target)}: the number of items of an array.
 */
public class SizeOfArrayExpression extends Expression {

  private final Expression target;

  SizeOfArrayExpression(Expression target) {
    this.target = target;
  }

  @Override
  public DWValue evaluate(Function<String, DWValue> resolver) {
    // A null or non-array target throws IllegalArgumentException from items; the int count becomes
    // a LongNumber.
    return Converters.toDataWeaveValue(ArrayGetItemExpression.items(target, resolver).size());
  }
}
