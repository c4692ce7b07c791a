// Stand-in for the DataWeave API, which no registry serves: the name of a module or declaration.
package org.mule.weave.v2.parser.ast.variables;

/**
 * A fully qualified name such as {@code a::b::C}.
 */
public class NameIdentifier {

  private static final NameIdentifier ANONYMOUS = new NameIdentifier("anonymous");

  private final String name;

  private NameIdentifier(String name) {
    this.name = name;
  }

  public static NameIdentifier fromFQN(String fqn) {
    return new NameIdentifier(fqn);
  }

  /**
   * The resource name of scripts that are not modules.
   */
  public static NameIdentifier ANONYMOUS_NAME() {
    return ANONYMOUS;
  }

  /**
   * The fully qualified name.
   */
  public String name() {
    return name;
  }

  @Override
  public String toString() {
    return name;
  }
}
