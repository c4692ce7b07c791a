// Stand-in for the DataWeave API, which no registry serves: the syntax tree of scripts.
package org.mule.weave.v2.interpreter;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * The nodes a script parses into.
 */
final class Ast {

  private Ast() {
  }

  /** An expression. */
  sealed interface Expr permits Lit, Name, JavaRef, Arr, Obj, Select, MetaSelect, Index, Call, Lambda, If, Do, Bin, Neg,
      As, Todo {
  }

  /** A literal: null, a String, a BigDecimal or a Boolean, with its source text. */
  record Lit(@Nullable Object value, String text) implements Expr {
  }

  /** A name, maybe fully qualified ({@code a::b::c}). */
  record Name(String name) implements Expr {
  }

  /** {@code java!a::b::Clazz::method}: a static Java method. */
  record JavaRef(String className, String method) implements Expr {
  }

  record Arr(List<Expr> items) implements Expr {
  }

  record Obj(List<Field> fields) implements Expr {
  }

  /** A field, with the annotations before its key. */
  record Field(List<Ann> annotations, String key, Expr value) {
  }

  record Select(Expr target, String field) implements Expr {
  }

  /** {@code target.^key}. */
  record MetaSelect(Expr target, String key) implements Expr {
  }

  record Index(Expr target, Expr index) implements Expr {
  }

  record Call(Expr function, List<Expr> args) implements Expr {
  }

  record Lambda(List<Param> params, @Nullable TypeExpr returnType, Expr body) implements Expr {
  }

  /** A parameter; only annotation declarations use the default value. */
  record Param(String name, @Nullable TypeExpr type, @Nullable Expr defaultValue) {
  }

  record If(Expr condition, Expr then, Expr otherwise) implements Expr {
  }

  record Do(List<Decl> decls, Expr body) implements Expr {
  }

  record Bin(String op, Expr left, Expr right) implements Expr {
  }

  /** {@code -operand}. */
  record Neg(Expr operand) implements Expr {
  }

  /** {@code value as Binary {schema}}. */
  record As(Expr value, @Nullable Obj schema) implements Expr {
  }

  /** {@code ???}. */
  record Todo() implements Expr {
  }

  /** A declaration. */
  sealed interface Decl permits VarDecl, FunDecl, TypeDecl, AnnotationDecl, Import {
  }

  record VarDecl(List<Ann> annotations, String name, @Nullable TypeExpr type, Expr value) implements Decl {
  }

  record FunDecl(String name, Lambda lambda) implements Decl {
  }

  record TypeDecl(String name, TypeExpr type) implements Decl {
  }

  record AnnotationDecl(List<Ann> annotations, String name, List<Param> params) implements Decl {
  }

  /** {@code import * from module} (name null) or {@code import name from module}. */
  record Import(String module, @Nullable String name) implements Decl {
  }

  /** An annotation use. */
  record Ann(String name, List<Arg> args) {
  }

  record Arg(String name, Expr value) {
  }

  /** A type expression. */
  sealed interface TypeExpr permits TName, TObj, TUnion, TInter, TFun, TLit, TMeta, TAnn {
  }

  record TName(String name, List<TypeExpr> args) implements TypeExpr {
  }

  record TObj(List<TField> fields) implements TypeExpr {
  }

  record TField(String key, boolean optional, TypeExpr type) {
  }

  record TUnion(List<TypeExpr> types) implements TypeExpr {
  }

  record TInter(List<TypeExpr> types) implements TypeExpr {
  }

  record TFun(List<Param> params, TypeExpr returnType) implements TypeExpr {
  }

  /** A string literal type. */
  record TLit(Lit literal) implements TypeExpr {
  }

  /** {@code type <~ {k: v}}. */
  record TMeta(TypeExpr type, Obj metadata) implements TypeExpr {
  }

  record TAnn(List<Ann> annotations, TypeExpr type) implements TypeExpr {
  }

  /** A parsed script or module: declarations and an optional body. */
  record Script(List<Decl> decls, @Nullable Expr body) {
  }
}
