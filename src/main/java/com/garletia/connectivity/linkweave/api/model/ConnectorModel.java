/*
 * Base class for models with a name, a display name and optional instructions, filled through a
 * self-typed Builder whose setters return getThis() for chaining. The builder only stores the
 * values; the subclass's createInstance must pass them to the protected constructor.
 */
package com.garletia.connectivity.linkweave.api.model;

import org.jspecify.annotations.Nullable;

/**
 * Base of connector models: a connector has a name, a display name and optional instructions.
 */
public abstract class ConnectorModel extends Model {

  private final String name;
  private final String displayName;
  private final @Nullable String instructions;

  protected ConnectorModel(@Nullable String modelReference, String name, String displayName,
                           @Nullable String instructions) {
    super(modelReference);
    this.name = name;
    this.displayName = displayName;
    this.instructions = instructions;
  }

  public String getName() {
    return name;
  }

  public String getDisplayName() {
    return displayName;
  }

  public @Nullable String getInstructions() {
    return instructions;
  }

  public static abstract class Builder<M extends ConnectorModel, B extends Builder<M, B>> extends Model.Builder<M, B> {

    /**
     * These are nullable here even though the model's name and display name are not: nothing in
     * this builder checks that they were set before building.
     */
    protected @Nullable String name;
    protected @Nullable String displayName;
    protected @Nullable String instructions;

    public B withName(String name) {
      this.name = name;
      return getThis();
    }

    public B withDisplayName(String displayName) {
      this.displayName = displayName;
      return getThis();
    }

    public B withInstructions(String instructions) {
      this.instructions = instructions;
      return getThis();
    }
  }
}
