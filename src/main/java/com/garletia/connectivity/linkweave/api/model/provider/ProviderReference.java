/*
 * Names a provider and holds the arguments for one use of it, compared by value.
 */
package com.garletia.connectivity.linkweave.api.model.provider;

import java.util.List;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * A use of a value or metadata provider: the provider's name and the arguments passed to it.
 */
public class ProviderReference {

  private final String name;
  private final List<ProviderArgument> arguments;

  public ProviderReference(String name, List<ProviderArgument> arguments) {
    this.name = name;
    // The list is kept as passed, not copied, so later changes the caller makes to it show through
    // getArguments.
    this.arguments = arguments;
  }

  public String getName() {
    return name;
  }

  public List<ProviderArgument> getArguments() {
    return arguments;
  }

  @Override
  public String toString() {
    return "ProviderReference{name='" + name + "', arguments=" + arguments + "}";
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (!(o instanceof ProviderReference that)) return false;
    // List.equals compares arguments in order, so the same arguments in another order make a
    // different reference.
    return name.equals(that.name) && arguments.equals(that.arguments);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, arguments);
  }
}
