package com.garletia.connectivity.linkweave.internal.dataweave;

import java.util.List;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.runtime.api.DWValue;

/**
 * {@code target[index]}: a negative index counts from the end; null when the index is out of range.
 */
public class ArrayGetItemExpression extends Expression {

  private final Expression target;
  private final Expression index;

  ArrayGetItemExpression(Expression target, Expression index) {
    this.target = target;
    this.index = index;
  }

  Expression getTarget() {
    return target;
  }

  @Override
  public @Nullable DWValue evaluate(Function<String, DWValue> resolver) {
    List<?> items = items(target, resolver);
    int i = position(items, index, resolver);
    return i >= 0 && i < items.size() ? (DWValue) items.get(i) : null;
  }

  /**
   * @return the items of the array the target evaluates to.
   * @throws IllegalArgumentException if it is not an array.
   */
  static List<?> items(Expression target, Function<String, DWValue> resolver) {
    DWValue value = target.evaluate(resolver);
    if (value == null || !(value.value() instanceof List<?> items)) {
      throw new IllegalArgumentException("Not an array: " + describe(value));
    }
    return items;
  }

  /**
   * @return the position the index stands for, counting negative indexes from the end.
   * @throws IllegalArgumentException if the index is not an integer.
   */
  static int position(List<?> items, Expression index, Function<String, DWValue> resolver) {
    if (!(Converters.toJava(index.evaluate(resolver)) instanceof Integer i)) {
      throw new IllegalArgumentException("Not an index: " + describe(index.evaluate(resolver)));
    }
    return i < 0 ? items.size() + i : i;
  }
}
