// Stand-in for the DataWeave API, which no registry serves: a number held in a long.
package org.mule.weave.v2.model.values.math;

/**
 * A whole number that fits a long.
 */
public class LongNumber {

  private final long underlying;

  /**
   * @param underlying the number.
   */
  public LongNumber(long underlying) {
    this.underlying = underlying;
  }

  /**
   * @return the number.
   */
  public long underlying() {
    return underlying;
  }

  @Override
  public String toString() {
    return Long.toString(underlying);
  }
}
