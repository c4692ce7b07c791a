/*
 * Tests whether an index falls inside an array, using the array and index rules of
 * ArrayGetItemExpression, and answers with a DataWeave boolean.
 */
package com.garletia.connectivity.linkweave.internal.dataweave;

import java.util.List;
import java.util.function.Function;

import org.mule.weave.v2.runtime.api.DWValue;

/**
 * {@code target[index]?}: whether the array has an item at the index.
 */
public class ItemExistsInArrayExpression extends Expression {

  private final Expression target;
  private final Expression index;

  ItemExistsInArrayExpression(Expression target, Expression index) {
    this.target = target;
    this.index = index;
  }

  @Override
  public DWValue evaluate(Function<String, DWValue> resolver) {
    List<?> items = ArrayGetItemExpression.items(target, resolver);
    int i = ArrayGetItemExpression.position(items, index, resolver);
    // For a 3-item array, index -1 gives position 2 and true; index 3 or -4 gives false. The item
    // itself is not read.
    return Converters.toDataWeaveValue(i >= 0 && i < items.size());
  }
}
