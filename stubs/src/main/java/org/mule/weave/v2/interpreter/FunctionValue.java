// Stand-in for the DataWeave API, which no registry serves: a function value.
package org.mule.weave.v2.interpreter;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * A function, callable for as long as it is referenced.
 */
interface FunctionValue {

  @Nullable Object call(List<@Nullable Object> args);
}
