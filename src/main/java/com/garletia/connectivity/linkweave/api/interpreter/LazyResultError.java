package com.garletia.connectivity.linkweave.api.interpreter;

import com.garletia.connectivity.linkweave.api.model.operation.ResultError;

import java.util.List;
import java.util.Map;

/**
 * The error of a failed connector response {@code {success: false, error: {kind, categories, value, description?}}}.
 */
public class LazyResultError extends ResultError {

  private static final long serialVersionUID = 1L;

  /**
   * Reads the error of the response and closes the response.
   */
  public LazyResultError(DataWeaveLiveValue response) {
    this(readError(response));
  }

  @SuppressWarnings("unchecked")
  private LazyResultError(Map<?, ?> error) {
    super((String) error.get("description"), error.get("value"), (String) error.get("kind"),
          (List<String>) error.get("categories"), null);
  }

  private static Map<?, ?> readError(DataWeaveLiveValue response) {
    try (response) {
      return (Map<?, ?>) response.evalToNullableJava("result.error");
    }
  }
}
