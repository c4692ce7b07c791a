package com.garletia.connectivity.linkweave.api.util;

import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.Optional;

import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.parser.location.UnknownLocation$;
import org.mule.weave.v2.utils.StringEscapeHelper;

public class DWTypeUtils {

  private DWTypeUtils() {}

  /**
   * Keys are compared after unquoting, so a quoted key matches its plain name. On duplicates, the
   * first matching property wins.
   */
  public static Optional<KeyValuePairType> getFieldByName(ObjectType objectType, String name) {
    return Arrays.stream(objectType.getProperties())
        .filter(property -> getKey(property).equals(name))
        .findFirst();
  }

  public static String getKey(KeyValuePairType field) {
    String keyName = field.getKeyName();

    // Only keys that need quotes are unescaped; all others are returned unchanged.
    if (StringEscapeHelper.keyRequiresQuotes(keyName)) {
      keyName = StringEscapeHelper.unescapeString(keyName, '"', UnknownLocation$.MODULE$);
    }

    return keyName;
  }

  /**
   * This throws NoSuchElementException, quoting the name, when no field matches.
   */
  public static KeyValuePairType requireFieldByName(ObjectType objectType, String name) {
    return getFieldByName(objectType, name)
        .orElseThrow(() -> new NoSuchElementException("Type has no field with name '" + name + "'"));
  }

}
