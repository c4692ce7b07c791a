package com.garletia.connectivity.linkweave.api.model.provider;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

/**
 * One value offered by a value provider, with the label to show for it and, optionally, its
 * display properties.
 */
public class ProvidedValue implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String value;
  private final String label;
  private final @Nullable Map<String, ?> displayProperties;

  public ProvidedValue(String value, String label, @Nullable Map<String, ?> displayProperties) {
    this.value = value;
    this.label = label;
    this.displayProperties = displayProperties;
  }

  /**
   * Reads one item of a value provider's result, a map {value, label?, displayProperties?}. A
   * missing label falls back to the value.
   */
  @SuppressWarnings("unchecked")
  public static ProvidedValue fromData(Object item) {
    Map<?, ?> data = (Map<?, ?>) item;
    String value = (String) data.get("value");
    return new ProvidedValue(value, Objects.requireNonNullElse((String) data.get("label"), value),
                             (Map<String, ?>) data.get("displayProperties"));
  }

  public String getValue() {
    return value;
  }

  public String getLabel() {
    return label;
  }

  public Optional<Map<String, ?>> getDisplayProperties() {
    return Optional.ofNullable(displayProperties);
  }

  @Override
  public String toString() {
    return "ProvidedValue{value='" + value + "', label='" + label + "', displayProperties=" + displayProperties + "}";
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (!(o instanceof ProvidedValue that)) return false;
    return value.equals(that.value) && label.equals(that.label) && Objects.equals(displayProperties, that.displayProperties);
  }

  @Override
  public int hashCode() {
    return Objects.hash(value, label, displayProperties);
  }
}
