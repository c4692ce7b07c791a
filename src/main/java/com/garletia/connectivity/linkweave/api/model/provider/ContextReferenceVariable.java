package com.garletia.connectivity.linkweave.api.model.provider;

import org.jspecify.annotations.Nullable;

/**
 * A context variable, bound with the 'with' metadata on an enclosing type. Renders as "#name".
 */
public class ContextReferenceVariable extends TypeReferenceExpression {

  private final String name;

  public ContextReferenceVariable(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public String toString() {
    return "#" + name;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (!(o instanceof ContextReferenceVariable that)) return false;
    return name.equals(that.name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }
}
