package com.garletia.connectivity.linkweave.internal.dataweave;

import java.util.function.Function;

import org.mule.weave.v2.runtime.api.DWValue;

/**
 * A name, whose value is returned as the resolver gives it.
 */
public class VariableExpression extends Expression {

  private final String name;

  VariableExpression(String name) {
    this.name = name;
  }

  @Override
  public DWValue evaluate(Function<String, DWValue> resolver) {
    return resolver.apply(name);
  }
}
