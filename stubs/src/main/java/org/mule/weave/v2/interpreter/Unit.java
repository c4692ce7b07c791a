// Stand-in for the DataWeave API, which no registry serves: a compiled script or module.
package org.mule.weave.v2.interpreter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.interpreter.Ast.*;
import org.mule.weave.v2.parser.ast.QName;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.parser.location.WeaveLocation;
import org.mule.weave.v2.parser.phase.CompilationException;
import org.mule.weave.v2.ts.AnyType;
import org.mule.weave.v2.ts.ArrayMetadataValue;
import org.mule.weave.v2.ts.ArrayType;
import org.mule.weave.v2.ts.BooleanType;
import org.mule.weave.v2.ts.FunctionType;
import org.mule.weave.v2.ts.FunctionTypeParameter;
import org.mule.weave.v2.ts.IntersectionType;
import org.mule.weave.v2.ts.KeyType;
import org.mule.weave.v2.ts.KeyValuePairMetadataValue;
import org.mule.weave.v2.ts.KeyValuePairType;
import org.mule.weave.v2.ts.LiteralMetadataValue;
import org.mule.weave.v2.ts.Metadata;
import org.mule.weave.v2.ts.MetadataValue;
import org.mule.weave.v2.ts.NameType;
import org.mule.weave.v2.ts.NullType;
import org.mule.weave.v2.ts.NumberType;
import org.mule.weave.v2.ts.ObjectMetadataValue;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.ReferenceType;
import org.mule.weave.v2.ts.SimpleReferenceType;
import org.mule.weave.v2.ts.StringType;
import org.mule.weave.v2.ts.UnionType;
import org.mule.weave.v2.ts.VariableReferenceMetadataValue;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

/**
 * A script or module: its declarations, how its names resolve, the types it declares and infers.
 */
final class Unit {

  /**
   * Only these three core functions resolve as built-ins in this stub, whereas DataWeave's core
   * module has many more, such as map and filter, which fail here as unresolved references.
   */
  private static final Set<String> BUILTINS = Set.of("sizeOf", "isEmpty", "fail");
  /**
   * Other core types of DataWeave, such as Date, DateTime or Key, are not listed, so in this stub
   * they fail to resolve.
   */
  private static final Set<String> BUILTIN_TYPES = Set.of("String", "Number", "Boolean", "Null", "Any", "Object",
      "Array", "Dictionary");
  private static final Set<String> BUILTIN_ANNOTATIONS = Set.of("Metadata", "AnnotationTarget");

  /** What a name in expression position stands for. */
  sealed interface Target {
  }

  /** A {@code var} or {@code fun} of a unit. */
  record ValueTarget(Unit unit, Decl decl) implements Target {
  }

  record InputTarget(String name) implements Target {
  }

  record BuiltinTarget(String name) implements Target {
  }

  /** A declared type, or a built-in one when the unit is null. */
  record TypeTarget(@Nullable Unit unit, String name) implements Target {
  }

  /** A declared annotation, or a built-in one when the declaration is null. */
  private record AnnotationTarget(String fqn, @Nullable Unit unit, @Nullable AnnotationDecl decl) {
  }

  /** A module imported whole, or just the {@code var} or {@code fun} named. */
  private record ResolvedImport(Unit module, @Nullable String name) {
  }

  private final Compiler compiler;
  private final String name;
  private final Script script;
  private final Set<String> inputNames;
  private final WeaveLocation location;
  private final Map<String, Decl> values = new HashMap<>();
  private final Map<String, TypeDecl> types = new HashMap<>();
  private final Map<String, AnnotationDecl> annotations = new HashMap<>();
  private final List<ResolvedImport> imports = new ArrayList<>();
  private final Map<String, Target> resolved = new HashMap<>();
  private final Map<String, WeaveType> declaredTypes = new HashMap<>();
  private final Map<String, WeaveType> valueTypes = new HashMap<>();
  private final Set<String> building = new HashSet<>();

  Unit(Compiler compiler, String name, Script script, Set<String> inputNames) {
    this.compiler = compiler;
    this.name = name;
    this.script = script;
    this.inputNames = inputNames;
    this.location = new WeaveLocation(name.equals(NameIdentifier.ANONYMOUS_NAME().name())
        ? NameIdentifier.ANONYMOUS_NAME() : NameIdentifier.fromFQN(name));
  }

  Script script() {
    return script;
  }

  Compiler compiler() {
    return compiler;
  }

  /**
   * Loads the imported modules, checks that every name resolves, builds the declared types and runs the annotation
   * processors on the annotated declarations.
   */
  void link() {
    for (Decl decl : script.decls()) {
      if (decl instanceof TypeDecl t) {
        types.put(t.name(), t);
      } else if (decl instanceof AnnotationDecl a) {
        annotations.put(a.name(), a);
      } else if (decl instanceof Import i) {
        imports.add(new ResolvedImport(compiler.module(i.module()).orElseThrow(() -> unresolved(i.module())), i.name()));
      } else {
        values.put(declName(decl), decl);
      }
    }
    for (ResolvedImport i : imports) {
      if (i.name() != null && !i.module().values.containsKey(i.name())) {
        throw unresolved(i.module().name + "::" + i.name());
      }
    }
    values.values().forEach(decl -> check(valueExpr(decl), Set.of()));
    if (script.body() != null) {
      check(script.body(), Set.of());
    }
    types.keySet().forEach(this::declaredType);
    values.keySet().forEach(this::valueType);
    for (Decl decl : script.decls()) {
      for (Ann ann : annotationsOf(decl)) {
        compiler.process(resolveAnnotation(ann.name()).fqn(), name, declName(decl));
      }
      if (decl instanceof VarDecl v) {
        processFields(v.value(), v.name());
      }
    }
  }

  /** Runs the processors on the annotated fields of an object literal and of the ones nested in it, by dotted path. */
  private void processFields(Expr expr, String path) {
    if (expr instanceof Obj o) {
      for (Field f : o.fields()) {
        String fieldPath = path + "." + f.key();
        f.annotations().forEach(ann -> compiler.process(resolveAnnotation(ann.name()).fqn(), name, fieldPath));
        processFields(f.value(), fieldPath);
      }
    }
  }

  private void check(Expr expr, Set<String> locals) {
    if (expr instanceof Name n) {
      if (!locals.contains(n.name())) {
        resolve(n.name());
      }
    } else if (expr instanceof JavaRef j) {
      try {
        Evaluator.method(j, -1);
      } catch (RuntimeException e) {
        throw new CompilationException(e.getMessage());
      }
    } else if (expr instanceof Lambda l) {
      Set<String> inner = new HashSet<>(locals);
      l.params().forEach(p -> inner.add(p.name()));
      check(l.body(), inner);
    } else if (expr instanceof Do d) {
      Set<String> inner = new HashSet<>(locals);
      for (Decl decl : d.decls()) {
        if (!(decl instanceof VarDecl)) {
          throw new CompilationException("Only var is declared in a do block");
        }
        inner.add(declName(decl));
      }
      d.decls().forEach(decl -> check(valueExpr(decl), inner));
      check(d.body(), inner);
    } else {
      children(expr).forEach(child -> check(child, locals));
    }
  }

  /**
   * @return the sub-expressions of an expression that is not a name, lambda or do block.
   */
  private static List<Expr> children(Expr expr) {
    if (expr instanceof Arr a) {
      return a.items();
    } else if (expr instanceof Obj o) {
      return o.fields().stream().map(Field::value).toList();
    } else if (expr instanceof Select s) {
      return List.of(s.target());
    } else if (expr instanceof MetaSelect m) {
      return List.of(m.target());
    } else if (expr instanceof Index i) {
      return List.of(i.target(), i.index());
    } else if (expr instanceof Call c) {
      List<Expr> children = new ArrayList<>(c.args());
      children.add(c.function());
      return children;
    } else if (expr instanceof If i) {
      return List.of(i.condition(), i.then(), i.otherwise());
    } else if (expr instanceof Bin b) {
      return List.of(b.left(), b.right());
    } else if (expr instanceof Neg n) {
      return List.of(n.operand());
    } else if (expr instanceof As a) {
      return List.of(a.value());
    }
    return List.of();
  }

  // Names.

  /**
   * @return what a name in expression position stands for.
   * @throws CompilationException when it stands for nothing.
   */
  synchronized Target resolve(String ref) {
    Target target = resolved.get(ref);
    if (target == null) {
      target = lookup(ref);
      resolved.put(ref, target);
    }
    return target;
  }

  private Target lookup(String ref) {
    int separator = ref.lastIndexOf("::");
    if (separator >= 0) {
      String member = ref.substring(separator + 2);
      Unit module = compiler.module(ref.substring(0, separator)).orElseThrow(() -> unresolved(ref));
      if (module.values.containsKey(member)) {
        return new ValueTarget(module, module.values.get(member));
      }
      if (module.types.containsKey(member)) {
        return new TypeTarget(module, member);
      }
      throw unresolved(ref);
    }
    if (values.containsKey(ref)) {
      return new ValueTarget(this, values.get(ref));
    }
    for (ResolvedImport i : imports) {
      if ((i.name() == null || i.name().equals(ref)) && i.module().values.containsKey(ref)) {
        return new ValueTarget(i.module(), i.module().values.get(ref));
      }
    }
    if (inputNames.contains(ref)) {
      return new InputTarget(ref);
    }
    if (BUILTINS.contains(ref)) {
      return new BuiltinTarget(ref);
    }
    return resolveType(ref);
  }

  private TypeTarget resolveType(String ref) {
    int separator = ref.lastIndexOf("::");
    if (separator >= 0) {
      String member = ref.substring(separator + 2);
      Unit module = compiler.module(ref.substring(0, separator)).orElseThrow(() -> unresolved(ref));
      if (module.types.containsKey(member)) {
        return new TypeTarget(module, member);
      }
      throw unresolved(ref);
    }
    if (types.containsKey(ref)) {
      return new TypeTarget(this, ref);
    }
    for (ResolvedImport i : imports) {
      if (i.name() == null && i.module().types.containsKey(ref)) {
        return new TypeTarget(i.module(), ref);
      }
    }
    if (BUILTIN_TYPES.contains(ref)) {
      return new TypeTarget(null, ref);
    }
    throw unresolved(ref);
  }

  private AnnotationTarget resolveAnnotation(String ref) {
    if (annotations.containsKey(ref)) {
      return new AnnotationTarget(name + "::" + ref, this, annotations.get(ref));
    }
    for (ResolvedImport i : imports) {
      if (i.name() == null && i.module().annotations.containsKey(ref)) {
        return new AnnotationTarget(i.module().name + "::" + ref, i.module(), i.module().annotations.get(ref));
      }
    }
    if (BUILTIN_ANNOTATIONS.contains(ref)) {
      return new AnnotationTarget(ref, null, null);
    }
    throw unresolved(ref);
  }

  private static CompilationException unresolved(String ref) {
    return new CompilationException("Unable to resolve reference of: `" + ref + "`");
  }

  // Types.

  /**
   * @return the type a {@code type} declaration of this unit stands for.
   */
  synchronized WeaveType declaredType(String typeName) {
    WeaveType type = declaredTypes.get(typeName);
    if (type == null) {
      if (!building.add("type " + typeName)) {
        return any();
      }
      type = type(types.get(typeName).type());
      declaredTypes.put(typeName, type);
      building.remove("type " + typeName);
    }
    return type;
  }

  /**
   * @return the type of a {@code var} or {@code fun} of this unit: its declared type, else the inferred one.
   */
  synchronized WeaveType valueType(String valueName) {
    WeaveType type = valueTypes.get(valueName);
    if (type == null) {
      if (!building.add("value " + valueName)) {
        return any();
      }
      Decl decl = values.get(valueName);
      type = decl instanceof VarDecl v ? (v.type() != null ? type(v.type()) : infer(v.value(), Map.of()))
          : functionType(((FunDecl) decl).lambda(), Map.of());
      valueTypes.put(valueName, type);
      building.remove("value " + valueName);
    }
    return type;
  }

  /**
   * @return the type a type expression of this unit stands for.
   */
  WeaveType type(TypeExpr expr) {
    if (expr instanceof TName n) {
      return named(n);
    } else if (expr instanceof TObj o) {
      return located(new ObjectType(seq(o.fields().stream()
          .map(f -> field(f.key(), type(f.type()), f.optional(), false)).toList()), false, false));
    } else if (expr instanceof TUnion u) {
      return located(new UnionType(seq(u.types().stream().map(this::type).toList())));
    } else if (expr instanceof TInter i) {
      return located(new IntersectionType(seq(i.types().stream().map(this::type).toList())));
    } else if (expr instanceof TFun f) {
      return located(new FunctionType(seq(f.params().stream()
          .map(p -> new FunctionTypeParameter(p.name(), type(p.type()))).toList()), type(f.returnType())));
    } else if (expr instanceof TLit l) {
      return literalType(l.literal());
    } else if (expr instanceof TMeta m) {
      WeaveType type = type(m.type());
      m.metadata().fields().forEach(f -> type.withMetadata(new Metadata(f.key(), metadataValue(f.value()), location)));
      return type;
    }
    TAnn a = (TAnn) expr;
    WeaveType type = type(a.type());
    a.annotations().forEach(ann -> annotate(type, ann));
    return type;
  }

  private WeaveType named(TName n) {
    TypeTarget target = resolveType(n.name());
    Unit unit = target.unit();
    if (unit == null) {
      return located(switch (n.name()) {
        case "String" -> new StringType(Option.empty());
        case "Number" -> new NumberType(Option.empty());
        case "Boolean" -> new BooleanType(Option.empty(), null);
        case "Null" -> NullType.apply();
        case "Object" -> new ObjectType(seq(List.of()), false, false);
        case "Array" -> new ArrayType(n.args().isEmpty() ? AnyType.apply() : type(n.args().get(0)));
        case "Dictionary" -> new ObjectType(seq(List.of(new KeyValuePairType(new KeyType(new NameType(Option.empty()),
            seq(List.of())), n.args().isEmpty() ? AnyType.apply() : type(n.args().get(0)), true, true))), false, false);
        default -> AnyType.apply();
      });
    }
    SimpleReferenceType reference = new SimpleReferenceType(target.name(), () -> unit.declaredType(target.name()));
    reference.withLocation(unit.location);
    compiler.addPendingReference(reference);
    return reference;
  }

  private KeyValuePairType field(String key, WeaveType value, boolean optional, boolean repeated) {
    KeyValuePairType field = new KeyValuePairType(
        new KeyType(new NameType(Option.apply(new QName(key, Option.empty()))), seq(List.of())),
        value, optional, repeated);
    field.withLocation(location);
    return field;
  }

  private WeaveType literalType(Lit literal) {
    Object value = literal.value();
    return located(value instanceof String s ? new StringType(Option.apply(s))
        : value instanceof BigDecimal ? new NumberType(Option.apply(literal.text()))
        : value instanceof Boolean b ? new BooleanType(Option.apply(b), null)
        : NullType.apply());
  }

  private void annotate(WeaveType type, Ann ann) {
    AnnotationTarget target = resolveAnnotation(ann.name());
    AnnotationDecl decl = target.decl();
    if (decl == null || target.unit() == null) {
      return;
    }
    String key = target.unit().metadataKey(decl);
    if (key == null) {
      return;
    }
    if (decl.params().isEmpty()) {
      return;
    }
    Param param = decl.params().get(0);
    Expr value = param.defaultValue();
    for (Arg arg : ann.args()) {
      if (arg.name().equals(param.name())) {
        value = arg.value();
      }
    }
    if (value != null) {
      type.withMetadata(new Metadata(key, metadataValue(value), location));
    }
  }

  /**
   * @return the key under which uses of the annotation add type metadata, given by {@code @Metadata(key = "k")}.
   */
  private @Nullable String metadataKey(AnnotationDecl decl) {
    for (Ann ann : decl.annotations()) {
      if (resolveAnnotation(ann.name()).fqn().equals("Metadata")) {
        for (Arg arg : ann.args()) {
          if (arg.value() instanceof Lit lit && lit.value() instanceof String key) {
            return key;
          }
        }
      }
    }
    return null;
  }

  private MetadataValue metadataValue(Expr expr) {
    if (expr instanceof Obj o) {
      return new ObjectMetadataValue(seq(o.fields().stream()
          .map(f -> new KeyValuePairMetadataValue(f.key(), metadataValue(f.value()), location)).toList()), location);
    } else if (expr instanceof Arr a) {
      return new ArrayMetadataValue(seq(a.items().stream().map(this::metadataValue).toList()), location);
    } else if (expr instanceof Lit l) {
      Object value = l.value();
      return new LiteralMetadataValue(value instanceof String s ? s : l.text(),
          value instanceof String ? new StringType(Option.empty())
              : value instanceof BigDecimal ? new NumberType(Option.empty())
              : value instanceof Boolean ? new BooleanType(Option.empty(), null)
              : NullType.apply(), location);
    } else if (expr instanceof Name n) {
      return new VariableReferenceMetadataValue(n.name(), location);
    }
    throw new CompilationException("Unsupported metadata value: " + expr);
  }

  private WeaveType located(WeaveType type) {
    return type.withLocation(location);
  }

  private static <T> Seq<T> seq(List<T> list) {
    return JavaConverters.asScalaBuffer(new ArrayList<>(list)).toList();
  }

  // Inference.

  /**
   * @param expr   an expression of this unit.
   * @param locals the types of the parameters and local variables in scope.
   * @return its type.
   */
  WeaveType infer(Expr expr, Map<String, WeaveType> locals) {
    if (expr instanceof Lit l) {
      return literalType(l);
    } else if (expr instanceof Name n) {
      if (locals.containsKey(n.name())) {
        return locals.get(n.name());
      }
      return resolve(n.name()) instanceof ValueTarget v ? v.unit().valueType(declName(v.decl())) : any();
    } else if (expr instanceof Arr a) {
      List<WeaveType> items = a.items().stream().map(i -> infer(i, locals)).toList();
      return located(new ArrayType(items.isEmpty() ? any()
          : items.size() == 1 ? items.get(0) : located(new UnionType(seq(items)))));
    } else if (expr instanceof Obj o) {
      return located(new ObjectType(seq(o.fields().stream()
          .map(f -> field(f.key(), infer(f.value(), locals), false, false)).toList()), false, false));
    } else if (expr instanceof Select s) {
      return fieldType(infer(s.target(), locals), s.field());
    } else if (expr instanceof Index i) {
      return resolveReferences(infer(i.target(), locals)) instanceof ArrayType array ? array.of() : any();
    } else if (expr instanceof Call c) {
      if (c.function() instanceof Name n && !locals.containsKey(n.name())
          && resolve(n.name()) instanceof BuiltinTarget b) {
        return b.name().equals("sizeOf") ? located(new NumberType(Option.empty()))
            : b.name().equals("isEmpty") ? located(new BooleanType(Option.empty(), null)) : any();
      }
      return resolveReferences(infer(c.function(), locals)) instanceof FunctionType f ? f.getReturnType() : any();
    } else if (expr instanceof Lambda l) {
      return functionType(l, locals);
    } else if (expr instanceof If i) {
      return located(new UnionType(seq(List.of(infer(i.then(), locals), infer(i.otherwise(), locals)))));
    } else if (expr instanceof Do d) {
      Map<String, WeaveType> inner = new HashMap<>(locals);
      for (Decl decl : d.decls()) {
        VarDecl v = (VarDecl) decl;
        inner.put(v.name(), v.type() != null ? type(v.type()) : infer(v.value(), inner));
      }
      return infer(d.body(), inner);
    } else if (expr instanceof Bin b) {
      // In this stub + and - always infer Number, though DataWeave also applies them to dates and
      // periods, and ++ takes only the left operand's type, whereas DataWeave concatenates both
      // sides.
      return switch (b.op()) {
        case "+", "-" -> located(new NumberType(Option.empty()));
        case "++", "<~" -> infer(b.left(), locals);
        default -> located(new BooleanType(Option.empty(), null));
      };
    } else if (expr instanceof Neg) {
      return located(new NumberType(Option.empty()));
    }
    return any();
  }

  private WeaveType any() {
    return located(AnyType.apply());
  }

  private WeaveType functionType(Lambda lambda, Map<String, WeaveType> locals) {
    Map<String, WeaveType> inner = new HashMap<>(locals);
    List<FunctionTypeParameter> params = new ArrayList<>();
    for (Param p : lambda.params()) {
      WeaveType type = p.type() != null ? type(p.type()) : any();
      params.add(new FunctionTypeParameter(p.name(), type));
      inner.put(p.name(), type);
    }
    WeaveType returnType = lambda.returnType() != null ? type(lambda.returnType()) : infer(lambda.body(), inner);
    return located(new FunctionType(seq(params), returnType));
  }

  private WeaveType fieldType(WeaveType type, String field) {
    WeaveType resolvedType = resolveReferences(type);
    if (resolvedType instanceof ObjectType object) {
      for (var property : object.getProperties()) {
        if (property.getKeyName().equals(field)) {
          return ((KeyValuePairType) property).value();
        }
      }
    } else if (resolvedType instanceof IntersectionType intersection) {
      for (WeaveType member : JavaConverters.seqAsJavaList(intersection.of())) {
        WeaveType found = fieldType(member, field);
        if (!(found instanceof AnyType)) {
          return found;
        }
      }
    }
    return any();
  }

  private static WeaveType resolveReferences(WeaveType type) {
    return type instanceof ReferenceType reference ? resolveReferences(reference.resolveType()) : type;
  }

  /**
   * @return the name of a {@code var}, {@code fun} or {@code annotation} declaration.
   */
  static String declName(Decl decl) {
    return decl instanceof VarDecl v ? v.name() : decl instanceof FunDecl f ? f.name() : ((AnnotationDecl) decl).name();
  }

  /**
   * @return the expression a {@code var} or {@code fun} declares.
   */
  static Expr valueExpr(Decl decl) {
    return decl instanceof VarDecl v ? v.value() : ((FunDecl) decl).lambda();
  }

  private static List<Ann> annotationsOf(Decl decl) {
    return decl instanceof VarDecl v ? v.annotations() : decl instanceof AnnotationDecl a ? a.annotations() : List.of();
  }
}
