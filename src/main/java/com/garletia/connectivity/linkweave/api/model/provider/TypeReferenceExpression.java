package com.garletia.connectivity.linkweave.api.model.provider;

/**
 * A reference to a part of a type: either a field selector or a context variable.
 */
public abstract class TypeReferenceExpression {

  /**
   * A leading '#' names a context variable ("#x" gives the variable x); anything else is parsed as
   * an {@link ObjectFieldSelector}.
   */
  public static TypeReferenceExpression create(String value) {
    return value.startsWith("#")
        ? new ContextReferenceVariable(value.substring("#".length()))
        : ObjectFieldSelector.create(value);
  }
}
