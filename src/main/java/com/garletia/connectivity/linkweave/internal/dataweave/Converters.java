package com.garletia.connectivity.linkweave.internal.dataweave;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.model.values.math.BigDecimalNumber;
import org.mule.weave.v2.model.values.math.BigIntNumber;
import org.mule.weave.v2.model.values.math.LongNumber;
import org.mule.weave.v2.runtime.api.DWValue;

/**
 * Converts between DataWeave values and Java values.
 */
public final class Converters {

  /**
   * A DataWeave value built from a Java value.
   */
  private record JavaDWValue(@Nullable Object value) implements DWValue {
  }

  private Converters() {
  }

  /**
   * @param value a DataWeave value, or null.
   * @return the Java value: numbers in the narrowest of Integer, Long, BigInteger, Double and BigDecimal, arrays as
   *     lists, objects as ordered maps where the first of repeated keys wins; null for null.
   */
  public static @Nullable Object toJava(@Nullable DWValue value) {
    Object model = value == null ? null : value.value();
    if (model instanceof LongNumber number) {
      long l = number.underlying();
      return l == (int) l ? (Object) (int) l : (Object) l;
    } else if (model instanceof BigIntNumber number) {
      return number.underlying().bigInteger();
    } else if (model instanceof BigDecimalNumber number) {
      BigDecimal decimal = number.underlying().bigDecimal();
      double d = decimal.doubleValue();
      return Double.isFinite(d) && new BigDecimal(Double.toString(d)).compareTo(decimal) == 0 ? d : decimal;
    } else if (model instanceof Map<?, ?> object) {
      Map<Object, @Nullable Object> map = new LinkedHashMap<>();
      object.forEach((k, v) -> map.put(k, toJava((DWValue) v)));
      return map;
    } else if (model instanceof List<?> array) {
      List<@Nullable Object> list = new ArrayList<>();
      array.forEach(item -> list.add(toJava((DWValue) item)));
      return list;
    }
    return model;
  }

  /**
   * @param value a Java value, or null.
   * @return the DataWeave value: whole numbers as {@link LongNumber} (or {@link BigIntNumber} for BigInteger), other
   *     numbers as {@link BigDecimalNumber}, maps as objects, collections as arrays; any other value as it is.
   */
  public static DWValue toDataWeaveValue(@Nullable Object value) {
    Object model = value;
    if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
      model = new LongNumber(((Number) value).longValue());
    } else if (value instanceof Double || value instanceof Float || value instanceof BigDecimal) {
      model = new BigDecimalNumber(new scala.math.BigDecimal(new BigDecimal(value.toString()), MathContext.UNLIMITED));
    } else if (value instanceof BigInteger integer) {
      model = new BigIntNumber(scala.math.BigInt.apply(integer));
    } else if (value instanceof Map<?, ?> map) {
      Map<String, DWValue> object = new LinkedHashMap<>();
      map.forEach((k, v) -> object.put(String.valueOf(k), toDataWeaveValue(v)));
      model = object;
    } else if (value instanceof Collection<?> collection) {
      model = collection.stream().map(Converters::toDataWeaveValue).toList();
    }
    return new JavaDWValue(model);
  }

  /**
   * @return whether a model value is null, a string, a boolean or a number.
   */
  static boolean isSimple(@Nullable Object model) {
    return model == null || model instanceof String || model instanceof Boolean || model instanceof LongNumber
        || model instanceof BigIntNumber || model instanceof BigDecimalNumber;
  }
}
