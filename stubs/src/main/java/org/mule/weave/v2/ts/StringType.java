// Stand-in for the DataWeave API, which no registry serves: the String type.
package org.mule.weave.v2.ts;

import java.util.Optional;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

import scala.Option;

/**
 * Any string, or with a literal the single string written as in "a".
 */
public class StringType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.StringType {

  private final Option<String> literal;

  public StringType(Option<String> literal) {
    this.literal = literal;
  }

  public static StringType apply(Option<String> literal) {
    return new StringType(literal);
  }

  @Override
  public Optional<String> getValue() {
    return literal.isDefined() ? Optional.of(literal.get()) : Optional.empty();
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitStringType(this);
  }

  @Override
  public String getBaseType() {
    return "String";
  }

  @Override
  public String toString() {
    return literal.isDefined() ? "\"" + literal.get() + "\"" : "String";
  }
}
