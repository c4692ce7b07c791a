// Stand-in for the DataWeave API, which no registry serves: a decimal number.
package org.mule.weave.v2.model.values.math;

import scala.math.BigDecimal;

/**
 * A number with a fraction.
 */
public class BigDecimalNumber {

  private final BigDecimal underlying;

  /**
   * @param underlying the number.
   */
  public BigDecimalNumber(BigDecimal underlying) {
    this.underlying = underlying;
  }

  /**
   * @return the number.
   */
  public BigDecimal underlying() {
    return underlying;
  }

  @Override
  public String toString() {
    return underlying.toString();
  }
}
