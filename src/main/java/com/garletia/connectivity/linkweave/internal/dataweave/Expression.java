package com.garletia.connectivity.linkweave.internal.dataweave;

import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.runtime.api.DWExecuteResult;
import org.mule.weave.v2.runtime.api.DWScriptingBindings;
import org.mule.weave.v2.runtime.api.DWValue;

/**
 * A simple DataWeave expression evaluated without DataWeave: a name, a chain of field selections, one array index
 * (a name or an integer) followed by an existence check {@code ?} or further selections, {@code sizeOf(...)} of such
 * a chain, or {@code null}. Its results are those DataWeave gives for the same expression.
 */
public abstract class Expression {

  private static final String NAME = "[A-Za-z_][A-Za-z0-9_]*";
  private static final String CHAIN = NAME + "(?:\\." + NAME + ")*(?:\\[(?:" + NAME + "|\\d+)](?:\\?|(?:\\." + NAME + ")*))?";
  private static final Pattern SUPPORTED = Pattern.compile("null|sizeOf\\((" + CHAIN + ")\\)|" + CHAIN);
  private static final Pattern PART = Pattern.compile("(" + NAME + ")|\\.(" + NAME + ")|\\[(" + NAME + "|\\d+)]|(\\?)");

  /**
   * @param expression a DataWeave expression.
   * @return whether {@link #compile(String)} accepts it.
   */
  public static boolean supported(String expression) {
    return SUPPORTED.matcher(expression).matches();
  }

  /**
   * @param expression a {@link #supported(String) supported} expression.
   * @return the compiled expression.
   * @throws IllegalArgumentException if the expression is not supported.
   */
  public static Expression compile(String expression) {
    Matcher matcher = SUPPORTED.matcher(expression);
    if (!matcher.matches()) {
      throw new IllegalArgumentException("Unsupported expression: " + expression);
    }
    if (expression.equals("null")) {
      return new LiteralExpression(null);
    }
    if (matcher.group(1) != null) {
      return new SizeOfArrayExpression(compileChain(matcher.group(1)));
    }
    return compileChain(expression);
  }

  private static Expression compileChain(String chain) {
    Matcher part = PART.matcher(chain);
    Expression expression = null;
    Expression index = null;
    while (part.find()) {
      if (part.group(1) != null) {
        expression = new VariableExpression(part.group(1));
      } else if (part.group(2) != null) {
        expression = new FieldSelectionExpression(expression, part.group(2));
      } else if (part.group(3) != null) {
        String indexText = part.group(3);
        index = Character.isDigit(indexText.charAt(0))
            ? new LiteralExpression(Converters.toDataWeaveValue(Integer.parseInt(indexText)))
            : new VariableExpression(indexText);
        expression = new ArrayGetItemExpression(expression, index);
      } else {
        expression = new ItemExistsInArrayExpression(((ArrayGetItemExpression) expression).getTarget(), index);
      }
    }
    return expression;
  }

  /**
   * Evaluates the expression.
   *
   * @param resolver the value of a name; it throws {@link IllegalArgumentException} for an unknown name.
   * @return the value, or null when a selected field is missing, an index is out of range or the expression is
   *     {@code null}.
   * @throws IllegalArgumentException if a field is selected from a non-object, a non-array is indexed or sized.
   */
  public abstract @Nullable DWValue evaluate(Function<String, DWValue> resolver);

  /**
   * Evaluates the expression to a Java value.
   *
   * @param resolver the value of a name.
   * @return the value as {@link Converters#toJava(DWValue)} gives it.
   */
  public @Nullable Object toJava(Function<String, DWValue> resolver) {
    return Converters.toJava(evaluate(resolver));
  }

  /**
   * Evaluates the expression to a Java value, reading names from executed results first, then from the bindings.
   *
   * @param bindings            the bindings of a call.
   * @param boundExecuteResults the executed results bound by name.
   * @return the value as {@link Converters#toJava(DWValue)} gives it.
   * @throws IllegalArgumentException if a name is not bound.
   */
  public @Nullable Object toJava(DWScriptingBindings bindings, Map<String, DWExecuteResult> boundExecuteResults) {
    return toJava(name -> {
      if (boundExecuteResults.containsKey(name)) {
        return boundExecuteResults.get(name).getMaterializedValue();
      }
      if (bindings.getLiteralValues().containsKey(name)) {
        return bindings.getLiteralValues().get(name);
      }
      if (bindings.getBindings().containsKey(name)) {
        return Converters.toDataWeaveValue(bindings.getBindings().get(name).value());
      }
      throw new IllegalArgumentException("Unknown variable: " + name);
    });
  }

  /**
   * @param value a value.
   * @return the text of a simple value, {@code <null>} for no value, and the value's own {@code toString()} for
   *     objects, arrays and functions.
   */
  public static String describe(@Nullable DWValue value) {
    if (value == null) {
      return "<null>";
    }
    Object model = value.value();
    return Converters.isSimple(model) ? String.valueOf(model) : value.toString();
  }
}
