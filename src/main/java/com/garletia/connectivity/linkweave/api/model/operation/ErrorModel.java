/*
 * Describes one declared error by its kind, its categories and the type of its payload, all held
 * in final fields.
 */
package com.garletia.connectivity.linkweave.api.model.operation;

import com.garletia.connectivity.linkweave.api.model.TypeModel;

import java.util.List;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

public class ErrorModel {

  protected final String kind;
  protected final List<String> categories;
  protected final TypeModel errorType;

  public ErrorModel(String kind, @Nullable List<String> categories, TypeModel errorType) {
    this.kind = kind;
    // A null categories argument becomes an empty list, so getCategories never returns null; kind
    // and errorType are stored without any null check.
    this.categories = Objects.requireNonNullElse(categories, List.of());
    this.errorType = errorType;
  }

  public String getKind() {
    return kind;
  }

  public List<String> getCategories() {
    return categories;
  }

  public TypeModel getErrorType() {
    return errorType;
  }

}
