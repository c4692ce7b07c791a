// Stand-in for the DataWeave API, which no registry serves: a value bound to a script with its format.
package org.mule.weave.v2.runtime.api;

import org.jspecify.annotations.Nullable;

/**
 * A value bound to a name, with the mime type it is read with.
 *
 * @param value    the value.
 * @param mimeType its mime type; only {@code application/java} is read.
 */
public record DWBindingValue(@Nullable Object value, String mimeType) {
}
