/*
 * Carries the error side of an operation result: an optional description, a non-null value, a
 * kind, categories and extra named properties. The static error factories build it, and the
 * constructor checks and copies its inputs. The accessors expose the stored values, wrapping the
 * nullable description and property lookups in Optional.
 */
package com.garletia.connectivity.linkweave.api.model.operation;

import static java.util.Objects.requireNonNull;
import static java.util.Optional.ofNullable;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

public class ResultError implements Serializable {

  private static final long serialVersionUID = 1L;

  private final @Nullable String description;
  private final Object value;
  private final String kind;
  private final List<String> categories;
  private final Map<String, Object> additionalProperties;

  protected ResultError(@Nullable String description,
                      Object value,
                      String kind,
                      List<String> categories,
                      @Nullable Map<String, Object> additionalProperties) {
    this.description = description;
    this.value = requireNonNull(value, "'value' cannot be null");
    this.kind = requireNonNull(kind, "'kind' cannot be null");
    // List.copyOf takes an unmodifiable snapshot, so later changes to the caller's list do not
    // show here; it also throws NullPointerException on a null element.
    this.categories = List.copyOf(requireNonNull(categories, "'categories' cannot be null"));
    // A null map becomes an empty map; otherwise Map.copyOf snapshots it and rejects null keys or
    // values. As a result a null from get means only that the key is missing, which is returned as
    // an empty Optional.
    this.additionalProperties = additionalProperties == null ? Map.of() : Map.copyOf(additionalProperties);
  }

  public Optional<String> getDescription() {
    return ofNullable(description);
  }

  public Object getValue() {
    return value;
  }

  public String getKind() {
    return kind;
  }

  public List<String> getCategories() {
    return categories;
  }

  public Optional<Object> get(String property) {
    return ofNullable(additionalProperties.get(property));
  }

  public static ResultError error(@Nullable String description,
                                  Object value,
                                  String kind,
                                  List<String> categories,
                                  @Nullable Map<String, Object> additionalProperties) {
    return new ResultError(description, value, kind, categories, additionalProperties);
  }

  /**
   * Shorthand for an error with no description and no additional properties.
   */
  public static ResultError error(Object value, String kind, List<String> categories) {
    return error(null, value, kind, categories, null);
  }

  @Override
  public String toString() {
    // Description and additional properties appear only when present. For value 404, kind "HTTP"
    // and categories [CLIENT] with nothing else, this yields ResultError{value=404, kind='HTTP',
    // categories=[CLIENT]}.
    final StringBuilder sb = new StringBuilder("ResultError{");
    if (description != null) {
      sb.append("description='").append(description).append("', ");
    }
    sb.append("value=").append(value);
    sb.append(", kind='")
        .append(kind)
        .append('\'');
    sb.append(", categories=").append(categories);
    if (!additionalProperties.isEmpty()) {
      sb.append(", additionalProperties=").append(additionalProperties);
    }
    sb.append('}');
    return sb.toString();
  }
}
