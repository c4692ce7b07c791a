// Stand-in for the DataWeave API, which no registry serves: the parser of scripts.
package org.mule.weave.v2.interpreter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.interpreter.Ast.*;
import org.mule.weave.v2.interpreter.Lexer.Kind;
import org.mule.weave.v2.interpreter.Lexer.Token;
import org.mule.weave.v2.parser.phase.CompilationException;

/**
 * Parses the subset of the language the stand-in runs.
 */
final class Parser {

  private final List<Token> tokens;
  private int pos;

  private Parser(String text) {
    this.tokens = Lexer.tokenize(text);
  }

  static Script parse(String text) {
    Parser parser = new Parser(text);
    Script script = parser.script();
    parser.expect(Kind.EOF);
    return script;
  }

  private Script script() {
    List<Decl> decls = new ArrayList<>();
    boolean header = false;
    while (true) {
      Token t = peek();
      if (t.is("%dw")) {
        next();
        expect(Kind.NUMBER);
        header = true;
      } else if (t.is("output")) {
        // The output directive is skipped up to the end of its line, so its format and writer
        // options have no effect in this stub, unlike DataWeave.
        next();
        while (peek().kind() != Kind.EOF && peek().line() == t.line()) {
          next();
        }
        header = true;
      } else if (t.is("import")) {
        decls.add(importDecl());
      } else if (t.is("@") || t.is("var") || t.is("fun") || t.is("type") || t.is("annotation")) {
        decls.add(decl());
      } else {
        break;
      }
    }
    if (accept("---")) {
      return new Script(decls, expr());
    }
    return new Script(decls, decls.isEmpty() && !header ? expr() : null);
  }

  private Import importDecl() {
    expect("import");
    String name = accept("*") ? null : name();
    expect("from");
    return new Import(qualifiedName(), name);
  }

  private Decl decl() {
    List<Ann> annotations = annotations();
    Token keyword = next();
    String name = name();
    switch (keyword.text()) {
      case "var" -> {
        TypeExpr type = accept(":") ? type() : null;
        expect("=");
        return new VarDecl(annotations, name, type, expr());
      }
      case "fun" -> {
        List<Param> params = params();
        TypeExpr returnType = accept(":") ? type() : null;
        expect("=");
        return new FunDecl(name, new Lambda(params, returnType, expr()));
      }
      case "type" -> {
        expect("=");
        return new TypeDecl(name, type());
      }
      case "annotation" -> {
        return new AnnotationDecl(annotations, name, params());
      }
      default -> throw error(keyword, "a declaration");
    }
  }

  /** {@code @N(a = e, b = e)} or {@code @N()}, before a {@code var}, an {@code annotation}, an object's key or in a type. */
  private List<Ann> annotations() {
    List<Ann> annotations = new ArrayList<>();
    while (accept("@")) {
      String name = name();
      expect("(");
      List<Arg> args = new ArrayList<>();
      if (!accept(")")) {
        do {
          String argName = name();
          expect("=");
          args.add(new Arg(argName, expr()));
        } while (accept(","));
        expect(")");
      }
      annotations.add(new Ann(name, args));
    }
    return annotations;
  }

  /** {@code (a, b: T, c: T = default)}. */
  private List<Param> params() {
    expect("(");
    List<Param> params = new ArrayList<>();
    if (!accept(")")) {
      do {
        String name = name();
        TypeExpr type = accept(":") ? type() : null;
        Expr defaultValue = accept("=") ? expr() : null;
        params.add(new Param(name, type, defaultValue));
      } while (accept(","));
      expect(")");
    }
    return params;
  }

  // Expressions, from the lowest precedence up.

  private Expr expr() {
    Expr left = binary(0);
    while (accept("<~")) {
      left = new Bin("<~", left, binary(0));
    }
    return left;
  }

  /**
   * Only these binary operators are parsed in this stub, while DataWeave also has and, !=, <=, *
   * and /; those fail to parse here, since != lexes as ! then = and the others are not in any
   * level.
   */
  private static final List<List<String>> LEVELS = List.of(
      List.of("or"), List.of("=="), List.of("<", ">", ">="), List.of("+", "-", "++"));

  private Expr binary(int level) {
    if (level == LEVELS.size()) {
      return as();
    }
    Expr left = binary(level + 1);
    while (true) {
      String op = peek().text();
      if (peek().kind() == Kind.STRING || !LEVELS.get(level).contains(op)) {
        return left;
      }
      next();
      left = new Bin(op, left, binary(level + 1));
    }
  }

  private Expr as() {
    Expr value = unary();
    // Only "as Binary", with an optional options object, is accepted in this stub, whereas
    // DataWeave coerces a value to any type after as.
    while (accept("as")) {
      expect("Binary");
      value = new As(value, peek().is("{") ? (Obj) primary() : null);
    }
    return value;
  }

  private Expr unary() {
    return accept("-") ? new Neg(unary()) : postfix(primary());
  }

  private Expr postfix(Expr target) {
    while (true) {
      if (accept(".")) {
        if (accept("^")) {
          target = new MetaSelect(target, name());
        } else {
          target = new Select(target, peek().kind() == Kind.STRING ? next().text() : name());
        }
      } else if (accept("[")) {
        target = new Index(target, expr());
        expect("]");
      } else if (accept("(")) {
        target = new Call(target, args());
      } else {
        return target;
      }
    }
  }

  private List<Expr> args() {
    List<Expr> args = new ArrayList<>();
    if (!accept(")")) {
      do {
        args.add(expr());
      } while (accept(","));
      expect(")");
    }
    return args;
  }

  private Expr primary() {
    Token t = peek();
    switch (t.kind()) {
      case STRING -> {
        next();
        return new Lit(t.text(), t.text());
      }
      case NUMBER -> {
        next();
        return new Lit(new BigDecimal(t.text()), t.text());
      }
      case NAME -> {
        switch (t.text()) {
          case "true", "false" -> {
            next();
            return new Lit(Boolean.valueOf(t.text()), t.text());
          }
          case "null" -> {
            next();
            return new Lit(null, "null");
          }
          case "if" -> {
            next();
            expect("(");
            Expr condition = expr();
            expect(")");
            Expr then = expr();
            expect("else");
            return new If(condition, then, expr());
          }
          case "do" -> {
            next();
            expect("{");
            List<Decl> decls = new ArrayList<>();
            while (!peek().is("---")) {
              decls.add(decl());
            }
            expect("---");
            Expr body = expr();
            expect("}");
            return new Do(decls, body);
          }
          default -> {
            if (t.text().equals("java") && peek(1).is("!")) {
              next();
              next();
              String name = qualifiedName();
              int separator = name.lastIndexOf("::");
              return new JavaRef(name.substring(0, Math.max(separator, 0)).replace("::", "."),
                  name.substring(separator + 2));
            }
            return new Name(qualifiedName());
          }
        }
      }
      case SYMBOL -> {
        if (accept("???")) {
          return new Todo();
        }
        if (accept("[")) {
          List<Expr> items = new ArrayList<>();
          while (!accept("]")) {
            items.add(expr());
            if (!accept(",")) {
              expect("]");
              break;
            }
          }
          return new Arr(items);
        }
        if (accept("{")) {
          List<Field> fields = new ArrayList<>();
          while (!accept("}")) {
            List<Ann> annotations = annotations();
            String key = peek().kind() == Kind.STRING ? next().text() : name();
            expect(":");
            fields.add(new Field(annotations, key, expr()));
            if (!accept(",")) {
              expect("}");
              break;
            }
          }
          return new Obj(fields);
        }
        if (t.is("(")) {
          if (isLambda()) {
            List<Param> params = params();
            TypeExpr returnType = accept(":") ? typeUnion() : null;
            expect("->");
            return new Lambda(params, returnType, expr());
          }
          next();
          Expr inner = expr();
          expect(")");
          return inner;
        }
        throw error(t, "an expression");
      }
      default -> throw error(t, "an expression");
    }
  }

  /** Whether the parenthesis at the current position opens a lambda's parameters. */
  private boolean isLambda() {
    int close = matching(pos);
    Token after = tokens.get(close + 1);
    return after.is("->") || after.is(":");
  }

  private int matching(int open) {
    int depth = 0;
    for (int i = open; i < tokens.size(); i++) {
      Token t = tokens.get(i);
      if (t.kind() == Kind.SYMBOL && (t.is("(") || t.is("[") || t.is("{"))) {
        depth++;
      } else if (t.kind() == Kind.SYMBOL && (t.is(")") || t.is("]") || t.is("}"))) {
        if (--depth == 0) {
          return i;
        }
      }
    }
    throw error(tokens.get(open), "a closing parenthesis");
  }

  // Types.

  private TypeExpr type() {
    TypeExpr type = typeUnion();
    while (accept("<~")) {
      Expr metadata = primary();
      if (!(metadata instanceof Obj obj)) {
        throw new CompilationException("Type metadata must be an object literal");
      }
      type = new TMeta(type, obj);
    }
    return type;
  }

  private TypeExpr typeUnion() {
    List<TypeExpr> types = new ArrayList<>(List.of(typeIntersection()));
    while (accept("|")) {
      types.add(typeIntersection());
    }
    return types.size() == 1 ? types.get(0) : new TUnion(types);
  }

  private TypeExpr typeIntersection() {
    List<TypeExpr> types = new ArrayList<>(List.of(typeTerm()));
    while (accept("&")) {
      types.add(typeTerm());
    }
    return types.size() == 1 ? types.get(0) : new TInter(types);
  }

  private TypeExpr typeTerm() {
    Token t = peek();
    if (t.is("@")) {
      return new TAnn(annotations(), typeTerm());
    }
    if (t.kind() == Kind.STRING) {
      return new TLit((Lit) primary());
    }
    if (accept("{")) {
      List<TField> fields = new ArrayList<>();
      while (!accept("}")) {
        String key = peek().kind() == Kind.STRING ? next().text() : name();
        boolean optional = accept("?");
        expect(":");
        fields.add(new TField(key, optional, type()));
        if (!accept(",")) {
          expect("}");
          break;
        }
      }
      return new TObj(fields);
    }
    if (accept("(")) {
      List<Param> params = new ArrayList<>();
      do {
        String name = name();
        expect(":");
        params.add(new Param(name, type(), null));
      } while (accept(","));
      expect(")");
      expect("->");
      return new TFun(params, typeUnion());
    }
    String name = qualifiedName();
    List<TypeExpr> args = new ArrayList<>();
    if (accept("<")) {
      do {
        args.add(type());
      } while (accept(","));
      expect(">");
    }
    return new TName(name, args);
  }

  // Tokens.

  private String qualifiedName() {
    StringBuilder name = new StringBuilder(name());
    while (accept("::")) {
      name.append("::").append(name());
    }
    return name.toString();
  }

  private String name() {
    return expect(Kind.NAME).text();
  }

  private Token peek() {
    return tokens.get(pos);
  }

  private Token peek(int ahead) {
    return tokens.get(Math.min(pos + ahead, tokens.size() - 1));
  }

  private Token next() {
    Token t = tokens.get(pos);
    if (t.kind() != Kind.EOF) {
      pos++;
    }
    return t;
  }

  private boolean accept(String symbol) {
    Token t = peek();
    if (t.kind() != Kind.STRING && t.kind() != Kind.NUMBER && t.text().equals(symbol)) {
      next();
      return true;
    }
    return false;
  }

  private Token expect(String symbol) {
    if (!accept(symbol)) {
      throw error(peek(), "'" + symbol + "'");
    }
    return tokens.get(pos - 1);
  }

  private Token expect(Kind kind) {
    if (peek().kind() != kind) {
      throw error(peek(), kind.name().toLowerCase());
    }
    return next();
  }

  private static CompilationException error(Token t, String expected) {
    return new CompilationException("Expected " + expected + " but found '" + t.text() + "' at line " + t.line());
  }
}
