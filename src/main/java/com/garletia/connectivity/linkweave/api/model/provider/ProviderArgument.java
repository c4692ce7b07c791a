/*
 * Pairs a provider parameter field with the expression that fills it, and gives the pair value
 * equality so argument lists can be compared.
 */
package com.garletia.connectivity.linkweave.api.model.provider;

import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * One argument of a provider call: the provider's parameter field is filled from the input field
 * or context variable. Renders as "parameter := input".
 */
public class ProviderArgument {

  private final ObjectFieldSelector parameterSelector;
  /**
   * Either a field selector or a context variable; TypeReferenceExpression.create chooses between
   * them by a leading '#'.
   */
  private final TypeReferenceExpression inputSelector;

  public ProviderArgument(ObjectFieldSelector parameterSelector, TypeReferenceExpression inputSelector) {
    this.parameterSelector = parameterSelector;
    this.inputSelector = inputSelector;
  }

  public ObjectFieldSelector getParameterSelector() {
    return parameterSelector;
  }

  public TypeReferenceExpression getInputSelector() {
    return inputSelector;
  }

  @Override
  public String toString() {
    // Each side renders through its own toString, so a context variable x on the input side prints
    // as "#x".
    return parameterSelector + " := " + inputSelector;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (!(o instanceof ProviderArgument that)) return false;
    // Both selectors are compared with their own equals, and hashCode uses the same two fields.
    return parameterSelector.equals(that.parameterSelector) && inputSelector.equals(that.inputSelector);
  }

  @Override
  public int hashCode() {
    return Objects.hash(parameterSelector, inputSelector);
  }
}
