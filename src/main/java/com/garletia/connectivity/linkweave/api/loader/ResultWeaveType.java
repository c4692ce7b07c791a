package com.garletia.connectivity.linkweave.api.loader;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.UnionType;

/**
 * The return type of an executor: a union of {success: true, value: T} and
 * {success: false, error: E} objects.
 */
public class ResultWeaveType {

  private final UnionType unionType;

  public ResultWeaveType(UnionType unionType) {
    this.unionType = unionType;
  }

  /**
   * The type of the "value" field of the success member, as declared (references not resolved).
   */
  public DWType getSuccessType() {
    return getFieldType("value");
  }

  /**
   * The type of the "error" field; when several members declare one, the union of their types.
   */
  public DWType getErrorType() {
    return getFieldType("error");
  }

  private DWType getFieldType(String name) {
    return TypeUtils.getObjectProperty(unionType, name)
        .map(KeyValuePairType::getValue)
        .orElseThrow(() -> new IllegalStateException("Operation result has no '" + name + "' field: " + unionType));
  }
}
