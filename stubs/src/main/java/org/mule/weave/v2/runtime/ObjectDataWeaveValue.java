// Stand-in for the DataWeave API, which no registry serves: an object value given by a script.
package org.mule.weave.v2.runtime;

/**
 * An object value given by a script.
 */
public class ObjectDataWeaveValue extends DataWeaveValue {

  ObjectDataWeaveValue(Object internal) {
    super(internal);
  }
}
