package com.garletia.connectivity.linkweave.api.model;

import org.jspecify.annotations.Nullable;

/**
 * What the interpreter needs to run an operation or a trigger: its name, whether it is paginated
 * and the reference to the DataWeave value that holds its functions.
 */
public abstract class BaseExecutableComponentModel<M extends BaseExecutableComponentModel<M>> extends Model {

  protected final String name;
  private final boolean isPaginated;

  protected BaseExecutableComponentModel(@Nullable String modelReference, String name, boolean isPaginated) {
    super(modelReference);
    this.name = name;
    this.isPaginated = isPaginated;
  }

  public String getName() {
    return name;
  }

  public boolean isPaginated() {
    return isPaginated;
  }
}
