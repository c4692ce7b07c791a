package com.garletia.connectivity.linkweave.api.model;

import static java.util.Objects.requireNonNull;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWType;

/**
 * Wraps the DataWeave type of a model's input, output or error.
 */
public class TypeModel {

  private final DWType dataType;

  private TypeModel(DWType dataType) {
    this.dataType = dataType;
  }

  public DWType getDataType() {
    return dataType;
  }

  @Override
  public String toString() {
    return "TypeModel{dataType=" + dataType + "}";
  }

  public static class Builder {

    private @Nullable DWType dataType;

    public Builder withDataType(DWType dataType) {
      this.dataType = dataType;
      return this;
    }

    /**
     * The data type is required: building without it throws NullPointerException naming the field.
     */
    public TypeModel build() {
      return new TypeModel(requireNonNull(dataType, "dataType"));
    }
  }
}
