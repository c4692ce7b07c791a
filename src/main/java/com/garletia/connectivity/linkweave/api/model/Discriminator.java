package com.garletia.connectivity.linkweave.api.model;

import com.garletia.connectivity.linkweave.api.model.provider.ProvidedValue;

import java.util.List;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

/**
 * Tells the members of a union apart by the value of one field: the key names that field, and
 * each member gives one value.
 */
public class Discriminator {

  private final String key;
  private final @Nullable String defaultSelection;
  private final List<ProvidedValue> values;

  public Discriminator(String key, @Nullable String defaultSelection, List<ProvidedValue> values) {
    this.key = key;
    this.defaultSelection = defaultSelection;
    this.values = values;
  }

  public String getKey() {
    return key;
  }

  public Optional<String> getDefaultSelection() {
    return Optional.ofNullable(defaultSelection);
  }

  public List<ProvidedValue> getValues() {
    return values;
  }
}
