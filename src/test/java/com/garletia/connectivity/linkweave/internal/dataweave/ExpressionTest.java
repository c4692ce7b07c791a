/*
 * Exercises Expression, a small path language over DataWeave values. supported() answers whether a
 * string matches the grammar, and compile() turns a string into one concrete expression class per
 * shape. evaluate() resolves each variable name through a caller-supplied lookup function and
 * returns a DWValue, while toJava() returns a Java object instead. Most tests pass a lambda that
 * returns a value only for the names the expression should request and throws
 * IllegalArgumentException for any other name. Input data comes from evalDW, which runs DataWeave
 * literal scripts on one shared engine.
 */
package com.garletia.connectivity.linkweave.internal.dataweave;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.nullValue;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;

import org.jspecify.annotations.NullMarked;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.model.ServiceManager;
import org.mule.weave.v2.runtime.api.DWExecuteResult;
import org.mule.weave.v2.runtime.api.DWScriptingBindings;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;
import org.mule.weave.v2.runtime.api.DWValue;

@NullMarked
class ExpressionTest {
  /**
   * Built once through the builder API and reused by every evalDW call in this class.
   */
  private final static DWScriptingEngine dataWeaveEngine = DWScriptingEngine.builder().build();

  // Test supported() method
  @Test
  void testSupported_SimpleVariable() {
    // A plain identifier that starts with a letter and continues with letters or digits is
    // accepted.
    assertThat(Expression.supported("varName"), is(true));
    assertThat(Expression.supported("myVar"), is(true));
    assertThat(Expression.supported("var123"), is(true));
  }

  @Test
  void testSupported_FieldSelection() {
    // Dotted field chains are accepted at any depth tested, up to four segments.
    assertThat(Expression.supported("obj.field"), is(true));
    assertThat(Expression.supported("obj.field1.field2"), is(true));
    assertThat(Expression.supported("a.b.c.d"), is(true));
  }

  @Test
  void testSupported_ArrayAccess() {
    // The index here is a variable name, which evaluate later resolves through the same lookup as
    // the array.
    assertThat(Expression.supported("arr[i]"), is(true));
    assertThat(Expression.supported("obj.field[i]"), is(true));
  }

  @Test
  void testSupported_ArrayExistenceCheck() {
    // A trailing question mark after an index turns access into an existence check.
    assertThat(Expression.supported("arr[i]?"), is(true));
    assertThat(Expression.supported("obj.field[i]?"), is(true));
  }

  @Test
  void testSupported_SizeOf() {
    // sizeOf accepts as its argument any of the other accepted path forms.
    assertThat(Expression.supported("sizeOf(arr)"), is(true));
    assertThat(Expression.supported("sizeOf(obj.field)"), is(true));
    assertThat(Expression.supported("sizeOf(obj.field[i])"), is(true));
  }

  @Test
  void testSupported_InvalidExpressions() {
    // Rejected forms cover an empty string, a leading digit, a hyphen, a trailing dot, empty
    // brackets, two chained indexes, a method call and arithmetic.
    assertThat(Expression.supported(""), is(false));
    assertThat(Expression.supported("123var"), is(false));
    assertThat(Expression.supported("var-name"), is(false));
    assertThat(Expression.supported("var.name.field."), is(false));
    assertThat(Expression.supported("var[]"), is(false));
    assertThat(Expression.supported("var[0][1]"), is(false));
    assertThat(Expression.supported("var.field()"), is(false));
    assertThat(Expression.supported("var + 1"), is(false));
  }

  // Test compile() method
  @Test
  void testCompile_SimpleVariable() {
    // Each syntactic shape maps to its own class, which these compile tests pin down one by one.
    Expression expr = Expression.compile("myVar");
    assertThat(expr, is(instanceOf(VariableExpression.class)));
  }

  @Test
  void testCompile_FieldSelection() {
    Expression expr = Expression.compile("obj.field");
    assertThat(expr, is(instanceOf(FieldSelectionExpression.class)));
  }

  @Test
  void testCompile_ArrayAccess() {
    // A literal numeric index compiles even though the supported() cases only use a named index.
    Expression expr = Expression.compile("arr[0]");
    assertThat(expr, is(instanceOf(ArrayGetItemExpression.class)));
  }

  @Test
  void testCompile_ArrayExistenceCheck() {
    Expression expr = Expression.compile("arr[0]?");
    assertThat(expr, is(instanceOf(ItemExistsInArrayExpression.class)));
  }

  @Test
  void testCompile_SizeOf() {
    Expression expr = Expression.compile("sizeOf(arr)");
    assertThat(expr, is(instanceOf(SizeOfArrayExpression.class)));
  }

  // Test evaluate() method
  @Test
  void testEvaluate_SimpleVariable() {
    // The result must equal the very DWValue the lookup returned, so a bare variable is passed
    // through without conversion.
    Expression expr = Expression.compile("myNumber");
    DWValue value = Converters.toDataWeaveValue(42);

    DWValue result = expr.evaluate(name -> {
      if ("myNumber".equals(name)) {
        return value;
      }
      throw new IllegalArgumentException("Unknown variable: " + name);
    });

    assertThat(result, is(value));
  }

  @Test
  void testEvaluate_FieldSelection() {
    Expression expr = Expression.compile("person.name");
    // Field selection reads the object member, and converting the result yields the Java String.
    DWValue person = evalDW("{name: \"John\", age: 30}");

    DWValue result = expr.evaluate(name -> {
      if ("person".equals(name)) {
        return person;
      }
      throw new IllegalArgumentException("Unknown variable: " + name);
    });

    Object javaValue = Converters.toJava(result);
    assertThat(javaValue, is("John"));
  }

  @Test
  void testEvaluate_NestedFieldSelection() {
    // Each dot applies to the previous step's result: person, then address, then city.
    Expression expr = Expression.compile("person.address.city");
    DWValue person = evalDW("{name: \"John\", address: {city: \"New York\", zip: \"10001\"}}");

    DWValue result = expr.evaluate(name -> {
      if ("person".equals(name)) {
        return person;
      }
      throw new IllegalArgumentException("Unknown variable: " + name);
    });

    Object javaValue = Converters.toJava(result);
    assertThat(javaValue, is("New York"));
  }

  @Test
  void testEvaluate_ArrayAccess() {
    // The lookup is asked for both items and i; index 0 selects the first element, 10.
    Expression expr = Expression.compile("items[i]");
    DWValue items = evalDW("[10, 20, 30]");

    DWValue result = expr.evaluate(name -> {
      if ("items".equals(name)) {
        return items;
      }
      if ("i".equals(name)) {
        return Converters.toDataWeaveValue(0);
      }
      throw new IllegalArgumentException("Unknown variable: " + name);
    });

    Object javaValue = Converters.toJava(result);
    assertThat(javaValue, is(10));
  }

  @Test
  void testEvaluate_ArrayAccessWithVariableIndex() {
    Expression expr = Expression.compile("items[i]");
    DWValue items = evalDW("[10, 20, 30]");

    DWValue result = expr.evaluate(name -> {
      if ("items".equals(name)) {
        return items;
      }
      if ("i".equals(name)) {
        return Converters.toDataWeaveValue(1);
      }
      throw new IllegalArgumentException("Unknown variable: " + name);
    });

    Object javaValue = Converters.toJava(result);
    assertThat(javaValue, is(20));
  }

  @Test
  void testEvaluate_ArrayAccessWithNegativeIndex() {
    // Index -1 counts from the end, so on [10, 20, 30] it picks 30.
    Expression expr = Expression.compile("items[i]");
    DWValue items = evalDW("[10, 20, 30]");

    DWValue result = expr.evaluate(name -> {
      if ("items".equals(name)) {
        return items;
      }
      if ("i".equals(name)) {
        return Converters.toDataWeaveValue(-1);
      }
      throw new IllegalArgumentException("Unknown variable: " + name);
    });

    Object javaValue = Converters.toJava(result);
    assertThat(javaValue, is(30));
  }

  @Test
  void testEvaluate_ArrayExistenceCheck_Exists() {
    // Index 0 on a two-element array exists, so the check yields true.
    Expression expr = Expression.compile("items[i]?");
    DWValue items = evalDW("[10, 20]");

    DWValue result = expr.evaluate(name -> {
      if ("items".equals(name)) {
        return items;
      }
      if ("i".equals(name)) {
        return Converters.toDataWeaveValue(0);
      }
      throw new IllegalArgumentException("Unknown variable: " + name);
    });

    Object javaValue = Converters.toJava(result);
    assertThat(javaValue, is(true));
  }

  @Test
  void testEvaluate_ArrayExistenceCheck_NotExists() {
    // Index 5 lies beyond the two elements, and the check is expected to yield false rather than
    // throw.
    Expression expr = Expression.compile("items[i]?");
    DWValue items = evalDW("[10, 20]");

    DWValue result = expr.evaluate(name -> {
      if ("items".equals(name)) {
        return items;
      }
      if ("i".equals(name)) {
        return Converters.toDataWeaveValue(5);
      }
      throw new IllegalArgumentException("Unknown variable: " + name);
    });

    Object javaValue = Converters.toJava(result);
    assertThat(javaValue, is(false));
  }

  @Test
  void testEvaluate_SizeOf() {
    // The lookup builds a fresh three-element array on each call; the size comes back as the
    // Integer 3.
    Expression expr = Expression.compile("sizeOf(items)");
    DWValue result = expr.evaluate(name -> {
      if ("items".equals(name)) {
        return evalDW("[10, 20, 30]");
      }
      throw new IllegalArgumentException("Unknown variable: " + name);
    });

    Object javaValue = Converters.toJava(result);
    assertThat(javaValue, is(3));
  }

  @Test
  void testEvaluate_ComplexExpression() {
    // Field, index and field are chained: person, addresses, element 0, then city gives New York.
    Expression expr = Expression.compile("person.addresses[i].city");
    DWValue person = evalDW("{name: \"John\", addresses: [{city: \"New York\", zip: \"10001\"}, {city: \"Boston\", zip: \"02101\"}]}");

    DWValue result = expr.evaluate(name -> {
      if ("person".equals(name)) {
        return person;
      }
      if ("i".equals(name)) {
        return Converters.toDataWeaveValue(0);
      }
      throw new IllegalArgumentException("Unknown variable: " + name);
    });

    Object javaValue = Converters.toJava(result);
    assertThat(javaValue, is("New York"));
  }

  @Test
  void testEvaluate_FieldSelectionOnNonObject() {
    // Selecting a field from a number is expected to raise IllegalArgumentException.
    Expression expr = Expression.compile("number.field");

    assertThrows(IllegalArgumentException.class, () -> {
      expr.evaluate(name -> {
        if ("number".equals(name)) {
          return Converters.toDataWeaveValue(42);
        }
        throw new IllegalArgumentException("Unknown variable: " + name);
      });
    });
  }

  @Test
  void testEvaluate_ArrayAccessOnNonArray() {
    // Indexing into a number is expected to raise IllegalArgumentException too.
    Expression expr = Expression.compile("number[i]");

    assertThrows(IllegalArgumentException.class, () -> {
      expr.evaluate(name -> {
        if ("number".equals(name)) {
          return Converters.toDataWeaveValue(42);
        }
        if ("i".equals(name)) {
          return Converters.toDataWeaveValue(0);
        }
        throw new IllegalArgumentException("Unknown variable: " + name);
      });
    });
  }

  @Test
  void testEvaluate_SizeOfOnNonArray() {
    // sizeOf on a number is expected to raise IllegalArgumentException as well.
    Expression expr = Expression.compile("sizeOf(number)");

    assertThrows(IllegalArgumentException.class, () -> {
      expr.evaluate(name -> {
        if ("number".equals(name)) {
          return Converters.toDataWeaveValue(42);
        }
        throw new IllegalArgumentException("Unknown variable: " + name);
      });
    });
  }

  // Test toJava() method
  @Test
  void testToJava_SimpleVariable() {
    Expression expr = Expression.compile("myNumber");
    DWValue value = Converters.toDataWeaveValue(42);

    // toJava runs the same lookup and then converts, so the stored 42 comes back as an Integer.
    Object result = expr.toJava(name -> {
      if ("myNumber".equals(name)) {
        return value;
      }
      throw new IllegalArgumentException("Unknown variable: " + name);
    });

    assertThat(result, is(42));
  }

  @Test
  void testToJava_FieldSelection() {
    Expression expr = Expression.compile("person.age");
    DWValue person = evalDW("{name: \"John\", age: 30}");

    Object result = expr.toJava(name -> {
      if ("person".equals(name)) {
        return person;
      }
      throw new IllegalArgumentException("Unknown variable: " + name);
    });

    assertThat(result, is(30));
  }

  @Test
  void testToJava_ArrayAccess() {
    // The index is the literal 1; the lookup answers both "1" and "i" with 1, so the test passes
    // whichever name the expression requests.
    Expression expr = Expression.compile("items[1]");
    DWValue items = evalDW("[10, 20, 30]");

    Object result = expr.toJava(name -> {
      if ("items".equals(name)) {
        return items;
      }
      if ("1".equals(name) || "i".equals(name)) {
        return Converters.toDataWeaveValue(1);
      }
      throw new IllegalArgumentException("Unknown variable: " + name);
    });

    assertThat(result, is(20));
  }

  @Test
  void testToJava_WithScriptingBindings() {
    // This overload takes scripting bindings plus a map of bound results. With both empty,
    // myNumber cannot be resolved and IllegalArgumentException is expected.
    Expression expr = Expression.compile("myNumber");
    DWScriptingBindings bindings = DWScriptingBindings.builder().build();
    Map<String, DWExecuteResult> boundExecuteResults = new HashMap<>();

    assertThrows(IllegalArgumentException.class, () -> {
      expr.toJava(bindings, boundExecuteResults);
    });
  }

  @Test
  void testEvaluate_NullVariable() {
    // The lookup throws for any name, yet the literal null is expected to evaluate to Java null
    // rather than raise an exception.
    Expression expr = Expression.compile("null");
    DWValue result = expr.evaluate(name -> {
      throw new IllegalArgumentException("Unknown variable: " + name);
    });

    assertThat(result, is(nullValue()));
  }

  @Test
  void testEvaluate_MissingField() {
    // Unlike a field on a number, a field absent from an object is expected to yield null instead
    // of raising an exception.
    Expression expr = Expression.compile("person.missingField");
    DWValue person = evalDW("{name: \"John\"}");

    DWValue result = expr.evaluate(name -> {
      if ("person".equals(name)) {
        return person;
      }
      throw new IllegalArgumentException("Unknown variable: " + name);
    });

    assertThat(result, is(nullValue()));
  }

  @Test
  public void describe() {
    // Numbers and DataWeave null render as their literal text and Java null renders as "<null>".
    // An object falls back to the default class-name-and-hash form.
    assertThat(Expression.describe(evalDW("1")), is("1"));
    assertThat(Expression.describe(evalDW("null")), is("null"));
    assertThat(Expression.describe(null), is("<null>"));
    assertThat(Expression.describe(evalDW("{}")), startsWith("org.mule.weave.v2.runtime.ObjectDataWeaveValue@"));
  }

  /**
   * Checked exceptions from compiling or executing the script are rethrown as RuntimeException, so
   * the lookup lambdas can call this helper directly. The result is read through toDWValue before
   * try-with-resources closes it.
   */
  private DWValue evalDW(String script) {
    var bindings = DWScriptingBindings.builder().build();
    try {
      try (var result = dataWeaveEngine.compileDWScript(script).execute(bindings, ServiceManager.apply())) {
        return result.toDWValue();
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
