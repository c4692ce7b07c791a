// Stand-in for the DataWeave API, which no registry serves: the Boolean type.
package org.mule.weave.v2.ts;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;
import org.mule.weave.v2.parser.location.WeaveLocation;

import scala.Option;

/**
 * Any boolean, or with a literal just true or just false.
 */
public class BooleanType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.BooleanType {

  private final Option<Boolean> literal;

  public BooleanType(Option<Boolean> literal, @Nullable WeaveLocation location) {
    this.literal = literal;
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitBooleanType(this);
  }

  @Override
  public String getBaseType() {
    return "Boolean";
  }

  @Override
  public String toString() {
    return literal.isDefined() ? literal.get().toString() : "Boolean";
  }
}
