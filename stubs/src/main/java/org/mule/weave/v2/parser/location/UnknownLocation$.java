// Stand-in for the DataWeave API, which no registry serves: the location of what comes from no script.
package org.mule.weave.v2.parser.location;

import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

/**
 * The single unknown location; its resource is the anonymous one.
 */
public final class UnknownLocation$ extends WeaveLocation {

  public static final UnknownLocation$ MODULE$ = new UnknownLocation$();

  private UnknownLocation$() {
    super(NameIdentifier.ANONYMOUS_NAME());
  }
}
