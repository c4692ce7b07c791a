// Stand-in for the DataWeave API, which no registry serves: a whole number of any size.
package org.mule.weave.v2.model.values.math;

import scala.math.BigInt;

/**
 * A whole number too large for a long.
 */
public class BigIntNumber {

  private final BigInt underlying;

  /**
   * @param underlying the number.
   */
  public BigIntNumber(BigInt underlying) {
    this.underlying = underlying;
  }

  /**
   * @return the number.
   */
  public BigInt underlying() {
    return underlying;
  }

  @Override
  public String toString() {
    return underlying.toString();
  }
}
