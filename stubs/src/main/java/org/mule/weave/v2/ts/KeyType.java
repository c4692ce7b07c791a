// Stand-in for the DataWeave API, which no registry serves: the key of an object field.
package org.mule.weave.v2.ts;

import scala.collection.Seq;

/**
 * A key, named by a {@link NameType}. The stand-in has no key attributes, so they are not kept.
 */
public class KeyType extends WeaveType {

  private final WeaveType name;

  public KeyType(WeaveType name, Seq<Metadata> attributes) {
    this.name = name;
  }

  String keyName() {
    return name instanceof NameType nameType ? nameType.localName() : name.toString();
  }

  @Override
  public String getBaseType() {
    return "Key";
  }

  @Override
  public String toString() {
    return keyName();
  }
}
