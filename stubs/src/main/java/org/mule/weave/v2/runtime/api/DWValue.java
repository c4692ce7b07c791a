// Stand-in for the DataWeave API, which no registry serves: a DataWeave value.
package org.mule.weave.v2.runtime.api;

import org.jspecify.annotations.Nullable;

/**
 * A DataWeave value.
 */
public interface DWValue {

  /**
   * @return null, a {@code String}, a {@code Boolean}, a number of {@code org.mule.weave.v2.model.values.math},
   *     a {@code List<DWValue>} for an array, a {@code Map<String, DWValue>} for an object (the first of repeated keys
   *     wins), a {@code byte[]} for a binary, or an opaque function.
   */
  @Nullable Object value();
}
