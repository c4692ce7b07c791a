// Stand-in for the DataWeave API, which no registry serves: an object field type.
package org.mule.weave.v2.ts;

import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

/**
 * One field of an object type: a key (usually a {@link KeyType}) and the value's type.
 */
public class KeyValuePairType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.KeyValuePairType {

  private final WeaveType key;
  private final WeaveType value;
  private final boolean optional;
  private final boolean repeated;

  public KeyValuePairType(WeaveType key, WeaveType value, boolean optional, boolean repeated) {
    this.key = key;
    this.value = value;
    this.optional = optional;
    this.repeated = repeated;
  }

  public WeaveType key() {
    return key;
  }

  public WeaveType value() {
    return value;
  }

  public boolean optional() {
    return optional;
  }

  @Override
  public boolean repeated() {
    return repeated;
  }

  @Override
  public String getKeyName() {
    return key instanceof KeyType keyType ? keyType.keyName() : key.toString();
  }

  @Override
  public WeaveType getKey() {
    return key;
  }

  @Override
  public WeaveType getValue() {
    return value;
  }

  @Override
  public boolean isOptionalKey() {
    return optional;
  }

  @Override
  public boolean isOptional() {
    return optional;
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitKeyValuePairType(this);
  }

  @Override
  public String getBaseType() {
    return "KeyValuePair";
  }

  @Override
  public String toString() {
    return key + (optional ? "?" : "") + (repeated ? "*" : "") + ": " + value;
  }
}
