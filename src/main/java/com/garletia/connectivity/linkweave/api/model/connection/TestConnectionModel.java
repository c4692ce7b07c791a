/*
 * Model for a connection test that carries only the model reference held by Model; its builder
 * sets nothing else.
 */
package com.garletia.connectivity.linkweave.api.model.connection;

import com.garletia.connectivity.linkweave.api.model.Model;

import org.jspecify.annotations.Nullable;

public class TestConnectionModel extends Model {

  public TestConnectionModel(@Nullable String modelReference) {
    super(modelReference);
  }

  public static class Builder extends Model.Builder<TestConnectionModel, TestConnectionModel.Builder> {

    @Override
    protected TestConnectionModel createInstance() {
      return new TestConnectionModel(modelReference);
    }

    @Override
    protected TestConnectionModel.Builder getThis() {
      return this;
    }
  }

  @Override
  public String toString() {
    // Prints no fields, so the model reference does not appear.
    return "TestConnectionModel{}";
  }
}
