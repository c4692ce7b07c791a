// Stand-in for the DataWeave API, which no registry serves: a visitor over tooling types.
package org.mule.weave.v2.api.tooling.ts;

/**
 * Visits a type through {@link DWType#accept}. Kinds without a method of their own go to
 * {@link #visit(DWType)}.
 */
public interface DWTypeVisitor {

  void visit(DWType type);

  void visitObjectType(ObjectType objectType);

  void visitKeyValuePairType(KeyValuePairType keyValuePairType);

  void visitArrayType(ArrayType arrayType);

  void visitUnionType(UnionType unionType);

  void visitIntersectionType(IntersectionType intersectionType);

  void visitSimpleReferenceType(SimpleReferenceType simpleReferenceType);

  void visitTypeSelectorType(TypeSelectorType typeSelectorType);

  void visitStringType(StringType stringType);

  void visitNumberType(NumberType numberType);

  void visitBooleanType(BooleanType booleanType);
}
