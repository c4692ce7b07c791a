/*
 * Static helpers for finding a named field in DataWeave object types. Field keys are compared
 * after unescaping, so a quoted key matches its plain name. Lookups return the first matching
 * property, either as an Optional or, in requireFieldByName, as a value that throws when it is
 * absent.
 */
package com.garletia.connectivity.linkweave.api.util;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;

import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Optional;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.IntersectionType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.parser.location.UnknownLocation$;
import org.mule.weave.v2.utils.StringEscapeHelper;

public class DWTypeUtils {

  private DWTypeUtils() {}

  public static Optional<KeyValuePairType> getFieldByName(ObjectType objectType, String name) {
    return Arrays.stream(objectType.getProperties())
        .filter(property -> getKey(property).equals(name))
        .findFirst();
  }

  /**
   * Like getFieldByName, for any type: references are followed and the members of an
   * intersection are searched in order. Any other type has no fields and gives empty.
   */
  public static Optional<KeyValuePairType> getFieldByNameResolvingStructure(DWType type, String name) {
    DWType resolved = TypeUtils.resolveReferenceType(type);
    if (resolved instanceof ObjectType objectType) {
      return getFieldByName(objectType, name);
    }
    if (resolved instanceof IntersectionType intersectionType) {
      // Each member goes back through this method, so references and nested intersections inside
      // it are resolved too; the first member that yields a field wins.
      return Arrays.stream(intersectionType.intersectionOf())
          .map(member -> getFieldByNameResolvingStructure(member, name))
          .flatMap(Optional::stream)
          .findFirst();
    }
    return Optional.empty();
  }

  public static String getKey(KeyValuePairType field) {
    String keyName = field.getKeyName();

    // Keys that need quotes are unescaped with the double quote as the delimiter, so the
    // comparison uses the plain name.
    if (StringEscapeHelper.keyRequiresQuotes(keyName)) {
      keyName = StringEscapeHelper.unescapeString(keyName, '"', UnknownLocation$.MODULE$);
    }

    return keyName;
  }

  public static KeyValuePairType requireFieldByName(ObjectType objectType, String name) {
    return getFieldByName(objectType, name)
        .orElseThrow(() -> new NoSuchElementException("Type has no field with name '" + name + "'"));
  }

}
