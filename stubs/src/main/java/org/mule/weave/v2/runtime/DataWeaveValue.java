// Stand-in for the DataWeave API, which no registry serves: a value given by a script.
package org.mule.weave.v2.runtime;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.interpreter.ObjectValue;
import org.mule.weave.v2.interpreter.Values;
import org.mule.weave.v2.runtime.api.DWValue;

/**
 * A value given by a script.
 */
public class DataWeaveValue implements DWValue {

  private final @Nullable Object internal;

  DataWeaveValue(@Nullable Object internal) {
    this.internal = internal;
  }

  static DataWeaveValue of(@Nullable Object internal) {
    return Values.unwrap(internal) instanceof ObjectValue ? new ObjectDataWeaveValue(internal) : new DataWeaveValue(internal);
  }

  @Nullable Object internal() {
    return internal;
  }

  @Override
  public @Nullable Object value() {
    return Values.toModel(internal, DataWeaveValue::of);
  }
}
