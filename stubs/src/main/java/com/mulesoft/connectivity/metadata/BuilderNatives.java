// Stand-in for the DataWeave API, which no registry serves: the Java side of the connectivity metadata Builder module.
package com.mulesoft.connectivity.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.BooleanType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.NullType;
import org.mule.weave.v2.api.tooling.ts.NumberType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.ReferenceType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.api.tooling.ts.UnionType;

/**
 * Describes a DataWeave type as a map: {@code {type: "Object", name, fields: [{name: {localName}, value, required,
 * repeated}]}}, {@code {type: "Array", item}}, {@code {type: "Union", types}}, or {@code {type: "String"}} (likewise
 * Number, Boolean and Null). An object reached through a named type takes that name.
 */
public final class BuilderNatives {

  private BuilderNatives() {
  }

  public static Map<String, Object> transform(DWType type) {
    return transform(type, null);
  }

  private static Map<String, Object> transform(DWType type, @Nullable String name) {
    Map<String, Object> description = new LinkedHashMap<>();
    if (type instanceof ReferenceType reference) {
      return transform(reference.resolveType(), reference.getReferenceFQName());
    } else if (type instanceof ObjectType object) {
      List<Object> fields = new ArrayList<>();
      for (KeyValuePairType property : object.getProperties()) {
        fields.add(Map.of("name", Map.of("localName", property.getKeyName()),
                          "value", transform(property.getValue(), null),
                          "required", !property.isOptionalKey(),
                          "repeated", property.repeated()));
      }
      description.put("type", "Object");
      description.put("name", name);
      description.put("fields", fields);
    } else if (type instanceof ArrayType array) {
      description.put("type", "Array");
      description.put("item", transform(array.arrayOf(), null));
    } else if (type instanceof UnionType union) {
      List<Object> types = new ArrayList<>();
      for (DWType member : union.unionOf()) {
        types.add(transform(member, null));
      }
      description.put("type", "Union");
      description.put("types", types);
    } else if (type instanceof StringType || type instanceof NumberType || type instanceof BooleanType
        || type instanceof NullType) {
      description.put("type", type.getBaseType());
    } else {
      throw new IllegalArgumentException("Cannot describe the type " + type);
    }
    return description;
  }
}
