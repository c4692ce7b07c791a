// Stand-in for the DataWeave API, which no registry serves: the evaluator of scripts.
package org.mule.weave.v2.interpreter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.core.exception.ExecutionException;
import org.mule.weave.v2.interpreter.Ast.*;
import org.mule.weave.v2.interpreter.Values.WithMetadata;

/**
 * Runs the expressions of a unit.
 */
final class Evaluator {

  private Evaluator() {
  }

  /** The local variables in scope: parameters and {@code do} declarations. */
  private record Env(Map<String, @Nullable Object> vars, @Nullable Env parent) {
  }

  /** A lambda or {@code fun} with the scope it was declared in; equal only to itself. */
  private static final class Closure implements FunctionValue {

    private final Lambda lambda;
    private final @Nullable Env env;
    private final Instance instance;

    Closure(Lambda lambda, @Nullable Env env, Instance instance) {
      this.lambda = lambda;
      this.env = env;
      this.instance = instance;
    }

    @Override
    public String toString() {
      return "function";
    }

    @Override
    public @Nullable Object call(List<@Nullable Object> args) {
      Env scope = new Env(new HashMap<>(), env);
      for (int i = 0; i < lambda.params().size(); i++) {
        // Missing arguments become null and extra ones are dropped, with no type check and no use
        // of parameter defaults, unlike DataWeave, which fails a call whose argument count or
        // types match no declared parameters.
        scope.vars().put(lambda.params().get(i).name(), i < args.size() ? args.get(i) : null);
      }
      return instance.eval(lambda.body(), scope);
    }
  }

  /** {@code fail(message)}, and {@code sizeOf(array)} and {@code isEmpty(array)}. */
  private record Builtin(String name) implements FunctionValue {
    @Override
    public @Nullable Object call(List<@Nullable Object> args) {
      Object arg = args.isEmpty() ? null : Values.unwrap(args.get(0));
      if (name.equals("fail")) {
        throw new ExecutionException(String.valueOf(arg));
      }
      // In this stub sizeOf and isEmpty take only arrays and throw on anything else, unlike
      // DataWeave, where both also accept strings and objects, and isEmpty also accepts null.
      if (!(arg instanceof List<?> list)) {
        throw new ExecutionException("Cannot call " + name + " with " + Values.describe(arg));
      }
      return name.equals("sizeOf") ? BigDecimal.valueOf(list.size()) : list.isEmpty();
    }
  }

  /** A static Java method: arguments go as {@code application/java} values, the result comes back as a binding. */
  private record JavaFunction(JavaRef ref) implements FunctionValue {
    @Override
    public @Nullable Object call(List<@Nullable Object> args) {
      Method method = method(ref, args.size());
      try {
        return Values.fromJava(method.invoke(null, args.stream().map(Values::toJava).toArray()));
      } catch (InvocationTargetException e) {
        throw e.getCause() instanceof RuntimeException runtimeException ? runtimeException
            : new ExecutionException(String.valueOf(e.getCause().getMessage()));
      } catch (IllegalAccessException | IllegalArgumentException e) {
        throw new ExecutionException("Cannot call " + method + ": " + e.getMessage());
      }
    }
  }

  /**
   * @return the public static method of that name, with that many parameters, or of any count when it is negative.
   * @throws ExecutionException when there is none.
   */
  static Method method(JavaRef ref, int parameterCount) {
    try {
      for (Method method : Class.forName(ref.className(), true, Thread.currentThread().getContextClassLoader()).getMethods()) {
        if (method.getName().equals(ref.method()) && Modifier.isStatic(method.getModifiers())
            && (parameterCount < 0 || method.getParameterCount() == parameterCount)) {
          return method;
        }
      }
    } catch (ClassNotFoundException e) {
      // Reported below.
    }
    throw new ExecutionException("No static Java method " + ref.className() + "." + ref.method());
  }

  /**
   * A unit being run: the values of its declarations, evaluated once, and the values bound to its input names.
   */
  static final class Instance {

    private final Unit unit;
    private final Map<String, @Nullable Object> inputs;
    private final Map<String, @Nullable Object> values = new HashMap<>();
    private final Set<String> evaluating = new HashSet<>();

    Instance(Unit unit, Map<String, @Nullable Object> inputs) {
      this.unit = unit;
      this.inputs = inputs;
    }

    @Nullable Object eval(Expr expr) {
      return eval(expr, null);
    }

    private synchronized @Nullable Object value(Decl decl) {
      String name = Unit.declName(decl);
      if (!values.containsKey(name)) {
        if (decl instanceof FunDecl f) {
          values.put(name, new Closure(f.lambda(), null, this));
        } else {
          if (!evaluating.add(name)) {
            throw new ExecutionException("The value of `" + name + "` depends on itself");
          }
          try {
            values.put(name, eval(((VarDecl) decl).value(), null));
          } finally {
            evaluating.remove(name);
          }
        }
      }
      return values.get(name);
    }

    @Nullable Object eval(Expr expr, @Nullable Env env) {
      if (expr instanceof Lit l) {
        return l.value();
      } else if (expr instanceof Name n) {
        return name(n.name(), env);
      } else if (expr instanceof JavaRef j) {
        return new JavaFunction(j);
      } else if (expr instanceof Arr a) {
        List<@Nullable Object> items = new ArrayList<>();
        a.items().forEach(i -> items.add(eval(i, env)));
        return items;
      } else if (expr instanceof Obj o) {
        List<ObjectValue.Entry> entries = new ArrayList<>();
        o.fields().forEach(f -> entries.add(new ObjectValue.Entry(f.key(), eval(f.value(), env))));
        return new ObjectValue(entries);
      } else if (expr instanceof Select s) {
        Object target = Values.unwrap(eval(s.target(), env));
        if (target instanceof ObjectValue object) {
          return object.get(s.field());
        } else if (target == null) {
          return null;
        }
        // Selecting a field from an array throws in this stub, unlike DataWeave, where it selects
        // that field from each element and gives an array of the results.
        throw new ExecutionException("Cannot select field `" + s.field() + "` from " + Values.describe(target));
      } else if (expr instanceof MetaSelect m) {
        return eval(m.target(), env) instanceof WithMetadata w ? w.metadata().get(m.key()) : null;
      } else if (expr instanceof Index i) {
        return index(Values.unwrap(eval(i.target(), env)), Values.unwrap(eval(i.index(), env)));
      } else if (expr instanceof Call c) {
        Object function = Values.unwrap(eval(c.function(), env));
        List<@Nullable Object> args = new ArrayList<>();
        c.args().forEach(a -> args.add(eval(a, env)));
        if (!(function instanceof FunctionValue f)) {
          throw new ExecutionException("Cannot call " + Values.describe(function) + " as a function");
        }
        return f.call(args);
      } else if (expr instanceof Lambda l) {
        return new Closure(l, env, this);
      } else if (expr instanceof If i) {
        return Boolean.TRUE.equals(Values.unwrap(eval(i.condition(), env))) ? eval(i.then(), env)
            : eval(i.otherwise(), env);
      } else if (expr instanceof Do d) {
        Env scope = new Env(new HashMap<>(), env);
        for (Decl decl : d.decls()) {
          scope.vars().put(Unit.declName(decl), eval(((VarDecl) decl).value(), scope));
        }
        return eval(d.body(), scope);
      } else if (expr instanceof Bin b) {
        return binary(b, env);
      } else if (expr instanceof Neg n) {
        Object operand = Values.unwrap(eval(n.operand(), env));
        if (operand instanceof BigDecimal number) {
          return number.negate();
        }
        throw new ExecutionException("Cannot negate " + Values.describe(operand));
      } else if (expr instanceof As a) {
        return as(a, env);
      }
      throw new ExecutionException("Not implemented: ???");
    }

    private @Nullable Object name(String name, @Nullable Env env) {
      for (Env e = env; e != null; e = e.parent()) {
        if (e.vars().containsKey(name)) {
          return e.vars().get(name);
        }
      }
      Unit.Target target = unit.resolve(name);
      if (target instanceof Unit.ValueTarget v) {
        return (v.unit() == unit ? this : unit.compiler().moduleInstance(v.unit())).value(v.decl());
      } else if (target instanceof Unit.InputTarget i) {
        return inputs.get(i.name());
      } else if (target instanceof Unit.BuiltinTarget b) {
        return new Builtin(b.name());
      }
      Object type = unit.type(new TName(name, List.of()));
      unit.compiler().completeReferences();
      return type;
    }

    private static @Nullable Object index(@Nullable Object target, @Nullable Object index) {
      if (target == null) {
        return null;
      }
      // Only arrays can be indexed in this stub, so a string with a numeric index throws, unlike
      // DataWeave, where it gives the character at that position; a fractional index is truncated
      // by intValue, so 1.9 reads item 1.
      if (!(target instanceof List<?> list) || !(index instanceof BigDecimal number)) {
        throw new ExecutionException("Cannot index " + Values.describe(target) + " with " + Values.describe(index));
      }
      int i = number.intValue() < 0 ? list.size() + number.intValue() : number.intValue();
      return i >= 0 && i < list.size() ? list.get(i) : null;
    }

    private @Nullable Object binary(Bin b, @Nullable Env env) {
      switch (b.op()) {
        case "or" -> {
          return Boolean.TRUE.equals(Values.unwrap(eval(b.left(), env))) || Boolean.TRUE.equals(Values.unwrap(eval(b.right(), env)));
        }
        case "<~" -> {
          Object value = eval(b.left(), env);
          if (!(Values.unwrap(eval(b.right(), env)) instanceof ObjectValue metadata)) {
            throw new ExecutionException("Value metadata must be an object");
          }
          return new WithMetadata(Values.unwrap(value), metadata);
        }
        default -> {
        }
      }
      Object left = Values.unwrap(eval(b.left(), env));
      Object right = Values.unwrap(eval(b.right(), env));
      if (b.op().equals("==")) {
        return left instanceof BigDecimal l && right instanceof BigDecimal r ? l.compareTo(r) == 0
            : Objects.equals(left, right);
      }
      if (b.op().equals("++")) {
        if (left instanceof List<?> l && right instanceof List<?> r) {
          List<@Nullable Object> items = new ArrayList<>(l);
          items.addAll(r);
          return items;
        }
        if (left instanceof String l && right instanceof String r) {
          return l + r;
        }
      } else if (left instanceof BigDecimal l && right instanceof BigDecimal r) {
        return switch (b.op()) {
          case "+" -> l.add(r);
          case "-" -> l.subtract(r);
          case "<" -> l.compareTo(r) < 0;
          case ">" -> l.compareTo(r) > 0;
          default -> l.compareTo(r) >= 0;
        };
      }
      throw new ExecutionException("Cannot apply " + b.op() + " to " + Values.describe(left) + " and "
          + Values.describe(right));
    }

    private @Nullable Object as(As a, @Nullable Env env) {
      Object value = Values.unwrap(eval(a.value(), env));
      if (!(value instanceof String s)) {
        throw new ExecutionException("Cannot coerce " + Values.describe(value) + " to Binary");
      }
      boolean base64 = a.schema() != null
          && "64".equals(Values.unwrap(((ObjectValue) Objects.requireNonNull(eval(a.schema(), env))).get("base")));
      return Values.toBinary(s, base64);
    }
  }
}
