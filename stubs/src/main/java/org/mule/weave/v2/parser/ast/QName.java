// Stand-in for the DataWeave API, which no registry serves: a qualified name.
package org.mule.weave.v2.parser.ast;

import scala.Option;

/**
 * A name with an optional namespace. The stand-in has no namespaces, so the namespace is not kept.
 */
public class QName {

  private final String name;

  public QName(String name, Option<String> ns) {
    this.name = name;
  }

  public String name() {
    return name;
  }

  @Override
  public String toString() {
    return name;
  }
}
