package com.garletia.connectivity.linkweave.api;

import com.garletia.connectivity.linkweave.api.loader.InvalidConnectorException;

import java.util.Map;

import org.mule.weave.v2.api.tooling.ts.DWType;

/**
 * A value read from a DataWeave module, together with the reference it was read at and its
 * inferred type. The casts never coerce: a value of another kind is an invalid connector.
 *
 * @param <T> the Java type of the value
 */
public class DataWeaveReference<T> {

  private final String path;
  private final DWType type;
  private final T value;

  public DataWeaveReference(String path, DWType type, T value) {
    this.path = path;
    this.type = type;
    this.value = value;
  }

  /**
   * The DataWeave reference of this value, e.g. {@code a::Module::connector.operations.op}.
   */
  public String getPath() {
    return path;
  }

  public DWType getType() {
    return type;
  }

  public T getValue() {
    return value;
  }

  public String asString() {
    if (value instanceof String string) {
      return string;
    }
    throw unexpectedKind("a string");
  }

  public Boolean asBoolean() {
    if (value instanceof Boolean bool) {
      return bool;
    }
    throw unexpectedKind("a boolean");
  }

  public DataWeaveObjectReference asObjectReference() {
    if (value instanceof Map<?, ?> map) {
      return new DataWeaveObjectReference(path, type, map);
    }
    throw unexpectedKind("an object");
  }

  /**
   * The value is quoted as DataWeave writes it: a string in double quotes, anything else as is.
   */
  private InvalidConnectorException unexpectedKind(String kind) {
    String written = value instanceof String ? "\"" + value + "\"" : String.valueOf(value);
    return new InvalidConnectorException("Expected '" + path + "' to be " + kind + ", but it's '" + written + "'",
                                         type.getLocation());
  }
}
