// Stand-in for the DataWeave API, which no registry serves: a value bound to a script.
package org.mule.weave.v2.runtime.api;

import org.jspecify.annotations.Nullable;

/**
 * A value bound to a name, read as {@code application/java}.
 *
 * @param value the value.
 */
public record DWBindingValue(@Nullable Object value) {
}
