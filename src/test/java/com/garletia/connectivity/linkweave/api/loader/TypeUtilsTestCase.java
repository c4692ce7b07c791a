/*
 * Tests TypeUtils, which turns provider maps into DataWeave types and looks up property types in
 * objects and unions. Each map picks its translation through a "type" discriminator, and the other
 * keys it may carry are "name", "fields", "item", "types", "format", "values" and "typeReference".
 * resolveWeaveType and resolveConcreteWeaveType take a resolver function and such a map. The
 * extended-object tests show that a typeReference is handed to the resolver and that the
 * resolver's type becomes the result. The lookup tests skip the maps and build Scala WeaveType
 * graphs by hand through JavaConverters and the getKeyValuePair helper. The tests share only
 * constants and one mock.
 */
package com.garletia.connectivity.linkweave.api.loader;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.instanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.mock;

import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.test.TestUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.impl.ts.catalog.DefaultDWTypeCatalog;
import org.mule.weave.v2.api.tooling.ts.ArrayMetadataValue;
import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.IntersectionType;
import org.mule.weave.v2.api.tooling.ts.UnionType;
import org.mule.weave.v2.parser.ast.QName;
import org.mule.weave.v2.ts.ArrayType;
import org.mule.weave.v2.ts.BooleanType;
import org.mule.weave.v2.ts.KeyType;
import org.mule.weave.v2.ts.KeyValuePairType;
import org.mule.weave.v2.ts.NameType;
import org.mule.weave.v2.ts.NullType;
import org.mule.weave.v2.ts.NumberType;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.ReferenceType;
import org.mule.weave.v2.ts.StringType;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

/**
 * Each test builds its own input and calls TypeUtils statically, so the tests can run in any
 * order.
 */
public class TypeUtilsTestCase {

  /**
   * Discriminator values placed under the "type" key of a provider map; INTERSECTION and REFERENCE
   * appear only in disabled tests.
   */
  private static final String STRING = "String";
  private static final String BOOLEAN = "Boolean";
  private static final String NUMBER = "Number";
  private static final String NULL = "Null";
  private static final String OBJECT = "Object";
  private static final String ARRAY = "Array";
  private static final String UNION = "Union";
  private static final String INTERSECTION = "Intersection";
  private static final String REFERENCE = "Reference";

  /**
   * With this discriminator the "typeReference" entry is handed to the resolver function, as the
   * first test checks.
   */
  private static final String EXTENDED_OBJECT = "ExtendedObject";

  /**
   * Mockito mock returned by the resolver lambdas in tests whose maps have no typeReference; none
   * of those tests asserts on it, so it only fills the function argument.
   */
  private static final WeaveType wt = mock(WeaveType.class);
  /**
   * The stub object has a single Number field "id" and "customFields" is empty, so the result is
   * expected to have exactly one property, "id", taken unchanged from the stub.
   */
  @Test
  public void extendedObjectWithoutSchemaUsesTranslator() {
    // The resolver asserts it gets this exact string, so the test fails if TypeUtils passes the
    // "name" value ("Test") or any other key instead of the reference.
    String typeReference = "some::Type::Ref";
    // Both flags false: the field is neither optional nor repeated.
    KeyValuePairType idField = getKeyValuePair("id", NumberType.apply(Option.empty()), false, false);
    ObjectType stubObjectType = new ObjectType(JavaConverters.asScalaBuffer(List.of(idField)).seq(), true, true);
    Map<String, Object> providerResult = Map.of("type", EXTENDED_OBJECT, "name", "Test", "typeReference", typeReference,
                                                "customFields",
                                                List.of());
    // The lambda does two jobs: it checks the argument, and it supplies the type that TypeUtils
    // expands.
    DWType result = TypeUtils.resolveConcreteWeaveType(it -> {
      assertThat(it, equalTo(typeReference));
      return stubObjectType;
    }, providerResult);

    assertThat(result, instanceOf(ObjectType.class));
    ObjectType objectType = (ObjectType) result;
    assertThat(objectType.getProperties().length, equalTo(1));
    assertThat(objectType.getProperties()[0].getKeyName(), equalTo("id"));
    // orElseThrow makes a missing "id" property fail the test with NoSuchElementException instead
    // of an assertion message.
    DWType pickedIdField = TypeUtils.getObjectPropertyType(objectType, "id").orElseThrow();
    assertThat(pickedIdField, instanceOf(NumberType.class));

  }

  @Test
  public void extendedObjectOfRecursiveTypeKeepsTheRecurringReference() {
    // Node refers to itself through "next": the reference is resolved once, then kept where it
    // recurs, instead of being resolved without end.
    DWType node = DefaultDWTypeCatalog.loader().fromCatalog("%dw 2.0\ntype Node = {name: String, next?: Node}")
        .getType("Node").orElseThrow();
    // The resolver ignores its argument and always returns Node, so the cast to ObjectType on the
    // next line shows that "next" was expanded one level.
    DWType result = TypeUtils.resolveConcreteWeaveType(it -> node, Map.of("type", EXTENDED_OBJECT, "name", "Node",
                                                                         "typeReference", "Node", "customFields", List.of()));
    // Inside the expanded "next", index 1 is again "next", given declaration order name then next;
    // it has to stay a ReferenceType, which shows the expansion stopped after one step.
    ObjectType next = (ObjectType) TypeUtils.getObjectPropertyType(result, "next").orElseThrow();
    assertThat(next.getProperties()[1].getValue(), instanceOf(ReferenceType.class));
  }

  @Test
  @Disabled("TypeUtils turns \"values\" into enum metadata (enumValues/enumLabels) on a String or Number type, not into a union of literal types")
  public void translatePrimitiveTypeValueDefinition() {
    // The primitive cases below cover a plain type, a "format" refinement and a "values" list for
    // each of String and Number.
    DWType stringMetadataType = TypeUtils.resolveWeaveType(it -> wt, Map.of("type", STRING));
    DWType stringDateMetadataType = TypeUtils.resolveWeaveType(it -> wt, Map.of("type", STRING, "format", "date"));
    DWType stringDateTimeMetadataType =
        TypeUtils.resolveWeaveType(it -> wt, Map.of("type", STRING, "format", "date-time"));
    List<Map<String, String>> enumStringValues =
        List.of(Map.of("value", "account", "label", "Account"), Map.of("value", "order", "label", "Order"));
    DWType enumStringMetadataType =
        TypeUtils.resolveWeaveType(it -> wt, Map.of("type", STRING, "values", enumStringValues));
    DWType booleanMetadataType = TypeUtils.resolveWeaveType(it -> wt, Map.of("type", BOOLEAN));
    DWType numberMetadataType = TypeUtils.resolveWeaveType(it -> wt, Map.of("type", NUMBER));
    DWType numberIntMetadataType = TypeUtils.resolveWeaveType(it -> wt, Map.of("type", NUMBER, "format", "integer"));
    DWType numberDoubleMetadataType = TypeUtils.resolveWeaveType(it -> wt, Map.of("type", NUMBER, "format", "double"));
    DWType numberFloatMetadataType = TypeUtils.resolveWeaveType(it -> wt, Map.of("type", NUMBER, "format", "float"));
    // The first entry has no "label", so the number list mixes labelled and unlabelled values.
    List<Map<String, Object>> enumNumberValues =
        List.of(Map.of("value", 1), Map.of("value", 2, "label", "dos"), Map.of("value", 3, "label", "three"));
    DWType enumNumberMetadataType =
        TypeUtils.resolveWeaveType(it -> wt, Map.of("type", NUMBER, "values", enumNumberValues));
    DWType nullMetadataType = TypeUtils.resolveWeaveType(it -> wt, Map.of("type", NULL));

    assertThat(stringMetadataType, instanceOf(StringType.class));
    assertThat(stringDateMetadataType, instanceOf(StringType.class));
    assertThat(MetadataUtils.requireFormat(stringDateMetadataType), equalTo("date"));
    assertThat(stringDateTimeMetadataType, instanceOf(StringType.class));
    assertThat(MetadataUtils.requireFormat(stringDateTimeMetadataType), equalTo("date-time"));
    // The cast assumes the tooling UnionType view, and each member is read through its literal
    // value.
    UnionType enumOfStringValues = (UnionType) enumStringMetadataType;
    Assertions.assertEquals(2, enumOfStringValues.unionOf().length);
    Set<String> values =
        Arrays.stream(enumOfStringValues.unionOf()).map(t -> ((org.mule.weave.v2.api.tooling.ts.StringType) t)
            .getValue().get()).collect(Collectors.toSet());
    Assertions.assertTrue(values.contains("order"));
    Assertions.assertTrue(values.contains("account"));
    assertThat(MetadataUtils.requireFormat(numberIntMetadataType), equalTo("integer"));
    assertThat(MetadataUtils.requireFormat(numberDoubleMetadataType), equalTo("double"));
    assertThat(MetadataUtils.requireFormat(numberFloatMetadataType), equalTo("float"));
    assertThat(booleanMetadataType, instanceOf(BooleanType.class));
    assertThat(numberMetadataType, instanceOf(NumberType.class));
    assertThat(enumNumberMetadataType, instanceOf(org.mule.weave.v2.ts.UnionType.class));
    UnionType enumOfNumberValues = (UnionType) enumNumberMetadataType;
    Assertions.assertEquals(3, enumOfNumberValues.unionOf().length);
    // The values are compared as strings ("1", "2", "3") even though the map held Integers, so the
    // literal is read back in text form.
    values =
        Arrays.stream(enumOfNumberValues.unionOf()).map(t -> ((org.mule.weave.v2.api.tooling.ts.NumberType) t)
            .getValue().get()).collect(Collectors.toSet());
    Assertions.assertTrue(values.contains("1"));
    Assertions.assertTrue(values.contains("2"));
    Assertions.assertTrue(values.contains("3"));
    assertThat(nullMetadataType, instanceOf(NullType.class));
  }

  @Test
  public void translateObjectTypeValueDefinition() {
    // "operators" is a list, so it is expected to come back as array metadata with one element per
    // entry (2 here); "label" and "description" come back as plain metadata.
    Map<String, Object> annotations = Map.of("label", "id", "description", "Description", "operators", List.of("op1", "op2"));
    // A field entry nests its key under "name"."localName" and its type under "value", a provider
    // map resolved like the top-level one.
    Map<String, Object> field =
        Map.of("name", Map.of("localName", "orderId"),
               "required", true, "repeated", false,
               "value", Map.of("type", NUMBER),
               "annotations",
               annotations);
    DWType objectDefinitionType =
        TypeUtils.resolveWeaveType(it -> wt, Map.of("type", OBJECT, "name", "Order", "fields", List.of(field)));

    assertThat(objectDefinitionType, instanceOf(ObjectType.class));
    // Checks that the map's "name" value, "Order", is carried onto the resulting type as its
    // identifier.
    TestUtils.assertTypeId(objectDefinitionType, "Order");
    Assertions.assertEquals(1, ((ObjectType) objectDefinitionType).getProperties().length);
    // The field is found by key name rather than by index, so the test does not depend on property
    // order.
    org.mule.weave.v2.api.tooling.ts.KeyValuePairType orderIdField =
        Stream.of(((ObjectType) objectDefinitionType).getProperties())
            .filter(property -> property.getKeyName().equals("orderId")).findFirst().orElseThrow();
    String orderIdFieldLabel = MetadataUtils.requireLabel(orderIdField);
    assertThat(orderIdFieldLabel, equalTo("id"));
    String orderIdFieldDescription = MetadataUtils.requireDescription(orderIdField);
    assertThat(orderIdFieldDescription, equalTo("Description"));
    // get() is unguarded: if the "operators" metadata were missing, this throws
    // NoSuchElementException.
    DWMetadata operators = MetadataUtils.getMetadata(orderIdField, "operators").get();
    assertThat(((ArrayMetadataValue)operators.getValue()).getElements().length, equalTo(2));
  }

  @Test
  public void translateArrayTypeValueDefinition() {
    // "item" holds the element type as a nested provider map and is resolved the same way, so
    // Array of String gives an ArrayType whose of() is a StringType.
    DWType arrayDefinitionType = TypeUtils.resolveWeaveType(it -> wt, Map.of("type", ARRAY, "item", Map.of("type", STRING)));

    assertThat(arrayDefinitionType, instanceOf(ArrayType.class));
    WeaveType generic = ((ArrayType) arrayDefinitionType).of();
    assertThat(generic, instanceOf(StringType.class));
  }

  @Test
  public void translateUnionTypeValueDefinition() {
    // Order is kept: String at index 0 and Null at index 1 mirror the order of the "types" list.
    DWType unionDefinitionType =
        TypeUtils.resolveWeaveType(it -> wt, Map.of("type", UNION, "types", List.of(Map.of("type", STRING), Map.of("type",
                                                                                                                   NULL))));

    assertThat(unionDefinitionType, instanceOf(org.mule.weave.v2.ts.UnionType.class));
    List<DWType> types = List.of(((org.mule.weave.v2.ts.UnionType) unionDefinitionType).unionOf());
    assertThat(types.get(0), instanceOf(StringType.class));
    assertThat(types.get(1), instanceOf(NullType.class));
  }

  @Test
  public void translateEmptyUnionTypeValueDefinition() {
    // An empty "types" list is rejected with an exception rather than giving a union with no
    // members.
    RuntimeException exception = assertThrows(RuntimeException.class,
                                              () -> TypeUtils.resolveWeaveType(it -> wt,
                                                                               Map.of("type", UNION, "types", List.of())));

    // The expected text is built with String.format from the discriminator, so here it reads
    // "Union needs at least one type".
    assertThat(exception.getMessage(), equalTo(String.format("%s needs at least one type", UNION)));
  }

  @Test
  @Disabled("TypeUtils does not translate \"Intersection\": it throws \"Cannot translate type : Intersection\"")
  public void translateIntersectionTypeValueDefinition() {

    // Both objects have empty "fields", so only the intersection structure and the member kinds
    // are asserted.
    Map<String, Object> orderObject = Map.of("type", OBJECT, "name", "Order", "fields", List.of());
    Map<String, Object> accountObject = Map.of("type", OBJECT, "name", "Account", "fields", List.of());
    DWType intersectionDefinitionType =
        TypeUtils.resolveWeaveType(it -> wt, Map.of("type", INTERSECTION, "types", List.of(orderObject, accountObject)));
    assertThat(intersectionDefinitionType, instanceOf(IntersectionType.class));
    List<DWType> types = List.of(((IntersectionType) intersectionDefinitionType).intersectionOf());
    assertThat(types.get(0), instanceOf(ObjectType.class));
    assertThat(types.get(1), instanceOf(ObjectType.class));
  }

  @Test
  @Disabled("TypeUtils does not translate \"Reference\": it throws \"Cannot translate type : Reference\"")
  public void translateReferenceTypeValueDefinition() {

    // The reference map embeds its target under "ref" and names it under "name"; the assertions
    // read back both the name and the resolved target.
    Map<String, Object> orderObject = Map.of("type", OBJECT, "name", "Order", "fields", List.of());
    Map<String, Object> referenceToOrder = Map.of("type", REFERENCE, "ref", orderObject,
                                                  "name", "Order");
    DWType reference = TypeUtils.resolveWeaveType(it -> wt, referenceToOrder);

    assertThat(reference, instanceOf(ReferenceType.class));
    DWType referencedType = ((ReferenceType) reference).resolveType();
    String refName = ((ReferenceType) reference).getReferenceTypeName();
    assertThat(refName, equalTo("Order"));
    assertThat(referencedType, instanceOf(ObjectType.class));
  }

  @Test
  public void invalidDiscriminator() {
    // The discriminator is matched exactly; this unknown value yields "Cannot translate type :
    // INVALID_TYPE", with the offending value echoed after the colon.
    RuntimeException exception = assertThrows(RuntimeException.class,
                                              () -> TypeUtils.resolveWeaveType(it -> wt,
                                                                               Map.of("type", "INVALID_TYPE")));
    assertThat(exception.getMessage(), equalTo("Cannot translate type : INVALID_TYPE"));

  }

  /**
   * The two union members have disjoint keys, so "myField1" is found only in the first object and
   * the lookup gives its NumberType directly instead of a one-member union.
   */
  @Test
  public void getUniqueFieldFromUnionType() {
    KeyValuePairType myField1 = getKeyValuePair("myField1", NumberType.apply(Option.empty()), false, false);
    KeyValuePairType myField2 = getKeyValuePair("myField2", NumberType.apply(Option.empty()), false, false);
    List<KeyValuePairType> objectKeyValuePairs = List.of(myField1, myField2);

    ObjectType objectType1 = new ObjectType(JavaConverters.asScalaBuffer(objectKeyValuePairs).seq(), true, true);

    KeyValuePairType yourField1 = getKeyValuePair("theirField1", StringType.apply(Option.empty()), false, false);
    KeyValuePairType yourField2 = getKeyValuePair("theirField2", StringType.apply(Option.empty()), false, false);
    objectKeyValuePairs = List.of(yourField1, yourField2);

    // This object is built with ObjectType.apply and flags (true, false), unlike the constructor
    // call above, so the lookup runs over members made in two different ways.
    ObjectType objectType2 =
        ObjectType.apply(JavaConverters.asScalaIteratorConverter(objectKeyValuePairs.iterator()).asScala().toSeq(), true, false);

    // The union is built from a Scala Seq made from a Java iterator, which keeps the member order
    // objectType1 then objectType2.
    List<WeaveType> unionTypes = List.of(objectType1, objectType2);
    org.mule.weave.v2.ts.UnionType unionType =
        org.mule.weave.v2.ts.UnionType.apply(JavaConverters.asScalaIteratorConverter(unionTypes.iterator()).asScala().toSeq());

    Optional<DWType> myField = TypeUtils.getObjectPropertyType(unionType, "myField1");
    Assertions.assertTrue(myField.isPresent());
    Assertions.assertTrue(myField.get() instanceof NumberType);
  }

  /**
   * "myField1" appears in both members with different types (Number and String), so the lookup is
   * expected to merge them into a union instead of taking the first match.
   */
  @Test
  public void getRepeatedFieldFromUnionType() {
    KeyValuePairType myField1 = getKeyValuePair("myField1", NumberType.apply(Option.empty()), false, false);
    KeyValuePairType myField2 = getKeyValuePair("myField2", NumberType.apply(Option.empty()), false, false);
    List<KeyValuePairType> objectKeyValuePairs = List.of(myField1, myField2);

    ObjectType objectType1 =
        ObjectType.apply(JavaConverters.asScalaIteratorConverter(objectKeyValuePairs.iterator()).asScala().toSeq(), true, true);

    KeyValuePairType yourField1 = getKeyValuePair("myField1", StringType.apply(Option.empty()), false, false);
    KeyValuePairType yourField2 = getKeyValuePair("theirField2", NumberType.apply(Option.empty()), false, false);
    objectKeyValuePairs = List.of(yourField1, yourField2);

    ObjectType objectType2 =
        ObjectType.apply(JavaConverters.asScalaIteratorConverter(objectKeyValuePairs.iterator()).asScala().toSeq(), true,
                         true);

    List<WeaveType> unionTypes = List.of(objectType1, objectType2);
    org.mule.weave.v2.ts.UnionType unionType =
        org.mule.weave.v2.ts.UnionType.apply(JavaConverters.asScalaIteratorConverter(unionTypes.iterator()).asScala().toSeq());

    // Traced: member 1 gives Number and member 2 gives String, so the result is a union of
    // [Number, String] in member order.
    Optional<DWType> myField = TypeUtils.getObjectPropertyType(unionType, "myField1");
    Assertions.assertTrue(myField.isPresent());
    Assertions.assertTrue(myField.get() instanceof org.mule.weave.v2.ts.UnionType);
    List<WeaveType> types =
        JavaConverters.seqAsJavaList(((org.mule.weave.v2.ts.UnionType) myField.get()).of());
    // The member types are compared with equals against the original field values, checking that
    // the lookup returns the field types as they were given.
    Assertions.assertTrue(types.get(0).equals(myField1.value()));
    Assertions.assertTrue(types.get(1).equals(yourField1.value()));
  }

  /**
   * Builds an object field: the key name becomes a QName with Option.empty() as its second
   * argument, and the KeyType gets an empty Scala sequence as its second argument.
   */
  private KeyValuePairType getKeyValuePair(String propertyName, WeaveType value, boolean optional, boolean repeated) {
    // The raw Seq cast lets a Scala buffer converted from an untyped empty Java list be passed
    // where KeyType expects a typed sequence.
    WeaveType keyTypeT = new KeyType(new NameType(Option.apply(new QName(propertyName, Option.empty()))),
                                     (Seq) JavaConverters.asScalaBuffer(new ArrayList<>()).seq());
    // The optional and repeated flags pass straight through; every caller in this class passes
    // false for both.
    return new KeyValuePairType(keyTypeT, value, optional, repeated);
  }

}
