// Stand-in for the DataWeave API, which no registry serves: an object value.
package org.mule.weave.v2.interpreter;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * An object: entries in order, repeated keys kept; a lookup finds the first.
 *
 * @param entries the entries.
 */
public record ObjectValue(List<Entry> entries) {

  /**
   * An entry of an object.
   *
   * @param key   the key.
   * @param value the value.
   */
  public record Entry(String key, @Nullable Object value) {
  }

  @Nullable Object get(String key) {
    return entries.stream().filter(e -> e.key().equals(key)).findFirst().map(Entry::value).orElse(null);
  }
}
