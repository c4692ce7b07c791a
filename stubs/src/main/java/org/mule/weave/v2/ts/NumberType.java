// Stand-in for the DataWeave API, which no registry serves: the Number type.
package org.mule.weave.v2.ts;

import java.util.Optional;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

import scala.Option;

/**
 * Any number, or with a literal the single number written as in 1.
 */
public class NumberType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.NumberType {

  private final Option<String> literal;

  public NumberType(Option<String> literal) {
    this.literal = literal;
  }

  public static NumberType apply(Option<String> literal) {
    return new NumberType(literal);
  }

  @Override
  public Optional<String> getValue() {
    return literal.isDefined() ? Optional.of(literal.get()) : Optional.empty();
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitNumberType(this);
  }

  @Override
  public String getBaseType() {
    return "Number";
  }

  @Override
  public String toString() {
    return literal.isDefined() ? literal.get() : "Number";
  }
}
