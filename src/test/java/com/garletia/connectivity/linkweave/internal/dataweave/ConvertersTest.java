/*
 * Checks conversions in both directions between DataWeave runtime values and Java objects.
 * convertToJava runs small DataWeave literal scripts through evalDW and asserts the Java type and
 * value each result becomes. convertToDataWeaveValue passes Java values the other way and inspects
 * which DataWeave number class wraps them. Both tests share the large-number constants, so each
 * equality check compares the same decimal text.
 */
package com.garletia.connectivity.linkweave.internal.dataweave;

import static com.garletia.connectivity.linkweave.internal.dataweave.Converters.toDataWeaveValue;
import static com.garletia.connectivity.linkweave.internal.dataweave.Converters.toJava;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.nullValue;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.model.ServiceManager;
import org.mule.weave.v2.model.values.math.BigDecimalNumber;
import org.mule.weave.v2.model.values.math.BigIntNumber;
import org.mule.weave.v2.model.values.math.LongNumber;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.DataWeaveValue;
import org.mule.weave.v2.runtime.ExecuteResult;
import org.mule.weave.v2.runtime.ScriptingBindings;

class ConvertersTest {

  /**
   * One static engine serves every evalDW call; each call still compiles its script anew.
   */
  private final static DataWeaveScriptingEngine dataWeaveEngine = new DataWeaveScriptingEngine();
  /**
   * 27 integer digits exceed the 19 a long can hold, so these values force the arbitrary-precision
   * paths.
   */
  public static final BigDecimal LARGE_BIG_DECIMAL = new BigDecimal("123456789123456789123456789.1");
  public static final BigInteger LARGE_BIG_INTEGER = new BigInteger("123456789123456789123456789");

  @Test
  void convertToJava() {
    assertThat(toJava(null), is(nullValue()));

    assertThat(toJava(evalDW("\"hello\"")), is("hello"));

    // Small integers come back as Integer, but 12345678900 is above Integer.MAX_VALUE
    // (2147483647), so it is expected as Long.
    assertThat(toJava(evalDW("4")), is(4));
    assertThat(toJava(evalDW("12345678900")), is(12345678900L));
    assertThat(toJava(evalDW("4.2")), is(4.2));
    assertThat(toJava(evalDW("123456789123456789123456789")), is(LARGE_BIG_INTEGER));
    assertThat(toJava(evalDW("123456789123456789123456789.1")), is(LARGE_BIG_DECIMAL));

    assertThat(toJava(evalDW("true" )), is(true));
    assertThat(toJava(evalDW("false" )), is(false));

    assertThat(toJava(evalDW("null")), is(nullValue()));

    assertThat(toJava(evalDW("[1, 2, 3]")), is(List.of(1,2,3)));
    assertThat(toJava(evalDW("{a: 1, b: 2}")), is(Map.of("a",1,"b",2)));
    // With the key b repeated, the expected map keeps the first value 2 and drops 999.
    assertThat(toJava(evalDW("{a: 1, b: 2, b: 999}")), is(Map.of("a",1,"b",2)));
  }

  @Test
  void convertToDataWeaveValue() {
    // An int 4 is widened to a LongNumber holding 4L, the same class a real long such as
    // 12345678900L gets.
    assertThat(assertInstanceOf(LongNumber.class, toDataWeaveValue(4).value()).underlying(), is(4L));

    assertThat(assertInstanceOf(BigDecimalNumber.class, toDataWeaveValue(4.2).value()).underlying(), is(4.2));
    // The float 4.5f is expected as exactly 4.5, which holds because 4.5 has an exact binary form,
    // so the float-to-double widening adds no rounding digits.
    assertThat(assertInstanceOf(BigDecimalNumber.class, toDataWeaveValue(4.5f).value()).underlying(), is(4.5));
    assertThat(assertInstanceOf(LongNumber.class, toDataWeaveValue(12345678900L).value()).underlying(), is(12345678900L));
    assertThat(assertInstanceOf(BigDecimalNumber.class, toDataWeaveValue(LARGE_BIG_DECIMAL).value()).underlying().bigDecimal(), is(LARGE_BIG_DECIMAL));
    assertThat(assertInstanceOf(BigIntNumber.class, toDataWeaveValue(LARGE_BIG_INTEGER).value()).underlying().bigInteger(), is(LARGE_BIG_INTEGER));

    // Booleans are not wrapped in a number class; value() is compared directly to the Java
    // boolean.
    assertThat(toDataWeaveValue(true).value(), is(true));
    assertThat(toDataWeaveValue(false).value(), is(false));
  }

  /**
   * Compiles and runs the script with empty bindings. The execute result is closed by
   * try-with-resources after asDWValue has been read.
   */
  private DataWeaveValue evalDW(String script) {
    try (ExecuteResult result = dataWeaveEngine.compile(script).exec(ScriptingBindings.apply(), ServiceManager.apply())) {
      return result.asDWValue();
    }
  }
}
