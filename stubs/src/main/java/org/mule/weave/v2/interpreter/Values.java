// Stand-in for the DataWeave API, which no registry serves: conversions of values.
package org.mule.weave.v2.interpreter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.model.values.math.BigDecimalNumber;
import org.mule.weave.v2.model.values.math.BigIntNumber;
import org.mule.weave.v2.model.values.math.LongNumber;
import org.mule.weave.v2.ts.WeaveType;

/**
 * The engine's values are null, String, BigDecimal, Boolean, {@code byte[]}, {@link ObjectValue}, {@code List},
 * {@link FunctionValue}, {@link WeaveType} (a type in expression position), any other Java object bound to a script,
 * or any of them carrying value metadata ({@link WithMetadata}). This class converts them.
 */
public final class Values {

  /**
   * A value carrying metadata ({@code value <~ {k: v}}).
   */
  record WithMetadata(@Nullable Object value, ObjectValue metadata) {
  }

  private Values() {
  }

  /**
   * @param value a value.
   * @return the value without its metadata.
   */
  public static @Nullable Object unwrap(@Nullable Object value) {
    return value instanceof WithMetadata withMetadata ? withMetadata.value() : value;
  }

  /**
   * @param value a value read as {@code application/java}.
   * @return the engine's value.
   */
  public static @Nullable Object fromJava(@Nullable Object value) {
    if (value instanceof Integer || value instanceof Long) {
      return BigDecimal.valueOf(((Number) value).longValue());
    } else if (value instanceof Double) {
      return new BigDecimal(value.toString());
    } else if (value instanceof BigInteger bigInteger) {
      return new BigDecimal(bigInteger);
    } else if (value instanceof Map<?, ?> map) {
      List<ObjectValue.Entry> entries = new ArrayList<>();
      map.forEach((k, v) -> entries.add(new ObjectValue.Entry(String.valueOf(k), fromJava(v))));
      return new ObjectValue(entries);
    } else if (value instanceof Collection<?> collection) {
      return collection.stream().map(Values::fromJava).toList();
    }
    return value;
  }

  /**
   * @param value a value.
   * @return the value as {@code application/java}: numbers in the narrowest of Integer, Long, BigInteger, Double and
   *     BigDecimal, objects as ordered maps where the first of repeated keys wins, arrays as lists.
   */
  public static @Nullable Object toJava(@Nullable Object value) {
    value = unwrap(value);
    if (value instanceof BigDecimal number) {
      if (number.scale() <= 0) {
        BigInteger integer = number.toBigIntegerExact();
        if (integer.bitLength() < 32) {
          return integer.intValue();
        }
        return integer.bitLength() < 64 ? integer.longValue() : integer;
      }
      double d = number.doubleValue();
      return Double.isFinite(d) && new BigDecimal(Double.toString(d)).compareTo(number) == 0 ? d : number;
    } else if (value instanceof ObjectValue object) {
      Map<String, @Nullable Object> map = new LinkedHashMap<>();
      object.entries().forEach(e -> {
        if (!map.containsKey(e.key())) {
          map.put(e.key(), toJava(e.value()));
        }
      });
      return map;
    } else if (value instanceof List<?> list) {
      List<@Nullable Object> result = new ArrayList<>();
      list.forEach(item -> result.add(toJava(item)));
      return result;
    }
    return value;
  }

  /**
   * @param value a value.
   * @param wrap  wraps the items of arrays and the values of objects.
   * @return the value as the model sees it: numbers of {@code values.math}, arrays as lists and objects as ordered
   *     maps (the first of repeated keys wins) of wrapped values.
   */
  public static <V> @Nullable Object toModel(@Nullable Object value, Function<@Nullable Object, V> wrap) {
    value = unwrap(value);
    if (value instanceof BigDecimal number) {
      if (number.scale() > 0) {
        return new BigDecimalNumber(new scala.math.BigDecimal(number, MathContext.UNLIMITED));
      }
      BigInteger integer = number.toBigIntegerExact();
      return integer.bitLength() < 64 ? new LongNumber(integer.longValue()) : new BigIntNumber(scala.math.BigInt.apply(integer));
    } else if (value instanceof ObjectValue object) {
      Map<String, V> map = new LinkedHashMap<>();
      object.entries().forEach(e -> map.putIfAbsent(e.key(), wrap.apply(e.value())));
      return map;
    } else if (value instanceof List<?> list) {
      return list.stream().map(wrap).toList();
    }
    return value;
  }

  /**
   * @param value a value.
   * @return the value as pretty-printed JSON.
   */
  public static String toJson(@Nullable Object value) {
    StringBuilder sb = new StringBuilder();
    writeJson(sb, value, "");
    return sb.toString();
  }

  private static void writeJson(StringBuilder sb, @Nullable Object value, String indent) {
    value = unwrap(value);
    String inner = indent + "  ";
    if (value instanceof ObjectValue object) {
      if (object.entries().isEmpty()) {
        sb.append("{}");
        return;
      }
      sb.append("{\n");
      for (int i = 0; i < object.entries().size(); i++) {
        ObjectValue.Entry e = object.entries().get(i);
        sb.append(inner);
        writeString(sb, e.key());
        sb.append(": ");
        writeJson(sb, e.value(), inner);
        sb.append(i + 1 < object.entries().size() ? ",\n" : "\n");
      }
      sb.append(indent).append('}');
    } else if (value instanceof List<?> list) {
      if (list.isEmpty()) {
        sb.append("[]");
        return;
      }
      sb.append("[\n");
      for (int i = 0; i < list.size(); i++) {
        sb.append(inner);
        writeJson(sb, list.get(i), inner);
        sb.append(i + 1 < list.size() ? ",\n" : "\n");
      }
      sb.append(indent).append(']');
    } else if (value instanceof String s) {
      writeString(sb, s);
    } else if (value instanceof BigDecimal number) {
      sb.append(number.toPlainString());
    } else if (value == null || value instanceof Boolean) {
      sb.append(value);
    } else {
      throw new org.mule.weave.v2.core.exception.ExecutionException("Cannot write " + describe(value) + " as JSON");
    }
  }

  private static void writeString(StringBuilder sb, String s) {
    sb.append('"');
    for (char c : s.toCharArray()) {
      if (c == '"' || c == '\\') {
        sb.append('\\').append(c);
      } else {
        sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
      }
    }
    sb.append('"');
  }

  /**
   * @return the name of the value's kind, for messages.
   */
  static String describe(@Nullable Object value) {
    value = unwrap(value);
    if (value == null) {
      return "Null";
    } else if (value instanceof String) {
      return "String";
    } else if (value instanceof BigDecimal) {
      return "Number";
    } else if (value instanceof Boolean) {
      return "Boolean";
    } else if (value instanceof ObjectValue) {
      return "Object";
    } else if (value instanceof List) {
      return "Array";
    } else if (value instanceof FunctionValue) {
      return "Function";
    } else if (value instanceof byte[]) {
      return "Binary";
    } else if (value instanceof WeaveType) {
      return "Type";
    }
    return value.getClass().getSimpleName();
  }

  /**
   * @return the UTF-8 bytes of a string, or the bytes its base 64 text stands for.
   */
  static byte[] toBinary(String text, boolean base64) {
    return base64 ? Base64.getDecoder().decode(text) : text.getBytes(StandardCharsets.UTF_8);
  }
}
