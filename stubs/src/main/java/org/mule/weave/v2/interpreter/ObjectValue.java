// Stand-in for the DataWeave API, which no registry serves: an object value.
package org.mule.weave.v2.interpreter;

/**
 * An object: ordered entries, repeated keys kept.
 */
public class ObjectValue {
}
