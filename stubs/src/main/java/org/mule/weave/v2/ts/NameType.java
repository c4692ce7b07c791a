// Stand-in for the DataWeave API, which no registry serves: the name of a key.
package org.mule.weave.v2.ts;

import org.mule.weave.v2.parser.ast.QName;

import scala.Option;

/**
 * A key name; no name means any name, written "_".
 */
public class NameType extends WeaveType {

  private final Option<QName> value;

  public NameType(Option<QName> value) {
    this.value = value;
  }

  String localName() {
    return value.isDefined() ? value.get().name() : "_";
  }

  @Override
  public String getBaseType() {
    return "Name";
  }

  @Override
  public String toString() {
    return localName();
  }
}
