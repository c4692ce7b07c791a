/*
 * Checks that metadata attached to an object field through custom DataWeave annotations can be
 * read back by the MetadataUtils accessors. Most tests follow one path: a script declares an
 * annotation tied to a metadata key, applies it to a field of a named type, and returns a value of
 * that type. The shared engine then infers the value's type, the reference is resolved to its
 * object type, and the field's type is passed to the accessor. One test instead loads a type
 * catalog and checks how the field's metadata combines with the metadata of the type it
 * references.
 */
package com.garletia.connectivity.linkweave.api.metadata;

import static com.garletia.connectivity.linkweave.api.loader.TypeUtils.getObjectProperty;
import static com.garletia.connectivity.linkweave.api.metadata.MetadataUtils.getDefaultValue;
import static com.garletia.connectivity.linkweave.api.metadata.MetadataUtils.getHelpText;
import static com.garletia.connectivity.linkweave.api.metadata.MetadataUtils.getLabel;
import static com.garletia.connectivity.linkweave.api.metadata.MetadataUtils.getTemplate;
import static com.garletia.connectivity.linkweave.api.metadata.MetadataUtils.isHidden;
import static com.garletia.connectivity.linkweave.api.util.DWTypeUtils.requireFieldByName;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.mule.weave.v2.api.tooling.impl.ts.catalog.DefaultDWTypeCatalog;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.SimpleReferenceType;
import org.mule.weave.v2.api.tooling.ts.catalog.DWTypeCatalog;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

/**
 * PER_CLASS keeps one test instance for the whole class, so the engine field below is built once
 * and shared by every test.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public class MetadataUtilsTest {

  /**
   * Built with no options; its inferDWTypeOf is the entry point for all tests except the catalog
   * test.
   */
  private final DWScriptingEngine dataWeaveEngine = DWScriptingEngine.builder().build();

  @Test
  void testLabelAnnotation() {
    // Marking the annotation with @Metadata(key = "label") makes each use of @Label attach a
    // metadata entry named "label" to the annotated type. AnnotationTarget allows it on a field's
    // type expression, and the "v" body makes inference return the type of v.
    String script = "%dw 2.9\n" +
        "@AnnotationTarget(targets = [\"KeyType\", \"Type\", \"TypeExpression\"])\n" +
        "@Metadata(key = \"label\")\n" +
        "annotation Label(value: String)\n" +
        "\n" +
        "type MyObject = {\n" +
        "    fieldWithLabel: @Label(value = \"The Label\") String\n" +
        "}\n" +
        "var v: MyObject = {\n" +
        "    fieldWithLabel: \"asd\"\n" +
        "}\n" +
        "---\n" +
        "v";

    // v is declared as MyObject, so the inferred type is a reference to that named type and must
    // be resolved before its properties can be read. get() fails the test if inference gives no
    // type.
    final SimpleReferenceType inferredType = (SimpleReferenceType) dataWeaveEngine.inferDWTypeOf(script).get();
    final ObjectType weaveType = (ObjectType) inferredType.resolveType();
    // requireFieldByName yields the field's key/value pair; its value is the field's type, which
    // is what carries the annotation metadata.
    DWType field = requireFieldByName(weaveType, "fieldWithLabel").getValue();

    // orElseThrow makes a missing label end the test with an exception instead of an assertion
    // failure.
    String label = getLabel(field).orElseThrow();

    assertEquals("The Label", label);
  }

  @Test
  void testHelpTextAnnotation() {
    // Same pattern as the label test, with the metadata key "helpText".
    String script = "%dw 2.9\n" +
        "@AnnotationTarget(targets = [\"KeyType\", \"Type\", \"TypeExpression\"])\n" +
        "@Metadata(key = \"helpText\")\n" +
        "annotation HelpText(value: String)\n" +
        "\n" +
        "type MyObject = {\n" +
        "    fieldWithHelpText: @HelpText(value = \"The Help Text\") String\n" +
        "}\n" +
        "var v: MyObject = {\n" +
        "    fieldWithHelpText: \"asd\"\n" +
        "}\n" +
        "---\n" +
        "v";

    final SimpleReferenceType inferredType = (SimpleReferenceType) dataWeaveEngine.inferDWTypeOf(script).get();
    final ObjectType weaveType = (ObjectType) inferredType.resolveType();
    DWType field = requireFieldByName(weaveType, "fieldWithHelpText").getValue();

    String helpText = getHelpText(field).orElseThrow();

    assertEquals("The Help Text", helpText);
  }

  @Test
  void testDefaultValueAnnotation() {
    // Same pattern, with the key "defaultValue"; the value is kept as the annotation's string.
    String script = "%dw 2.9\n" +
        "@AnnotationTarget(targets = [\"KeyType\", \"Type\", \"TypeExpression\"])\n" +
        "@Metadata(key = \"defaultValue\")\n" +
        "annotation DefaultValue(value: String)\n" +
        "\n" +
        "type MyObject = {\n" +
        "    fieldWithDefaultValue: @DefaultValue(value = \"The Default Value\") String\n" +
        "}\n" +
        "var v: MyObject = {\n" +
        "    fieldWithDefaultValue: \"asd\"\n" +
        "}\n" +
        "---\n" +
        "v";

    final SimpleReferenceType inferredType = (SimpleReferenceType) dataWeaveEngine.inferDWTypeOf(script).get();
    final ObjectType weaveType = (ObjectType) inferredType.resolveType();
    DWType field = requireFieldByName(weaveType, "fieldWithDefaultValue").getValue();

    String defaultValue = getDefaultValue(field).orElseThrow();

    assertEquals("The Default Value", defaultValue);
  }

  @Test
  void objectPropertyMetadataContainsReferencedTypeMetadata() {
    // The script has no "---" body, so it is read as a type catalog through DefaultDWTypeCatalog
    // rather than through engine inference.
    String connector = "%dw 2.9\n"
        + "@AnnotationTarget(targets = [\"KeyType\", \"Type\", \"TypeExpression\"])\n"
        + "@Metadata(key = \"description\")\n"
        + "annotation Description(value: String)\n\n"
        + "type LWDate = String <~ { format: \"date\" }\n\n"
        + "type anObject = {\n"
        + "  aDate: @Description(value = \"Here goes a date\") LWDate\n"
        + "}\n";

    DWTypeCatalog catalog = DefaultDWTypeCatalog.loader().fromCatalog(connector);
    DWType type = catalog.getType("anObject").orElseThrow();
    DWType propertyValue = getObjectProperty(type, "aDate").get().getValue();
    // Two entries are expected: "description" from the annotation on the field, then "format" from
    // LWDate's own <~ metadata. The index checks fix that order, with the field's own entry first.
    assertEquals(2, propertyValue.getTypeMetadata().length);
    assertEquals("description", propertyValue.getTypeMetadata()[0].getName());
    assertEquals("format", propertyValue.getTypeMetadata()[1].getName());
  }

  @Test
  void testHiddenAnnotation() {
    // The parameter defaults to an empty object, so @Hidden() needs no argument; isHidden is
    // expected to return true from the presence of the entry alone.
    String script = "%dw 2.9\n" +
        "@AnnotationTarget(targets = [\"KeyType\", \"Type\", \"TypeExpression\"])\n" +
        "@Metadata(key = \"hidden\")\n" +
        "annotation Hidden(value: {} = {})\n" +

        "\n" +
        "type MyObject = {\n" +
        "    fieldHidden: @Hidden() String\n" +
        "}\n" +
        "var v: MyObject = {\n" +
        "    fieldHidden: \"f\"\n" +
        "}\n" +
        "---\n" +
        "v";

    final SimpleReferenceType inferredType = (SimpleReferenceType) dataWeaveEngine.inferDWTypeOf(script).get();
    final ObjectType weaveType = (ObjectType) inferredType.resolveType();
    DWType field = requireFieldByName(weaveType, "fieldHidden").getValue();

    assertTrue(isHidden(field));
  }

  @Test
  void testTemplateAnnotation() {
    // Same pattern, with the key "template"; getTemplate is expected to return the annotation's
    // value unchanged.
    String script = "%dw 2.9\n" +
        "@AnnotationTarget(targets = [\"KeyType\", \"Type\", \"TypeExpression\"])\n" +
        "@Metadata(key = \"template\")\n" +
        "annotation Template(value: String)\n" +
        "\n" +
        "type MyObject = {\n" +
        "    fieldWithTemplate: @Template(value = \"MyTemplate\") String\n" +
        "}\n" +
        "var v: MyObject = {\n" +
        "    fieldWithTemplate: \"f\"\n" +
        "}\n" +
        "---\n" +
        "v";

    final SimpleReferenceType inferredType = (SimpleReferenceType) dataWeaveEngine.inferDWTypeOf(script).get();
    final ObjectType weaveType = (ObjectType) inferredType.resolveType();
    DWType field = requireFieldByName(weaveType, "fieldWithTemplate").getValue();

    String template = getTemplate(field).orElseThrow();

    assertEquals("MyTemplate", template);
  }
}
