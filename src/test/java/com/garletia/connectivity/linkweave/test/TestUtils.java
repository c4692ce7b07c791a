package com.garletia.connectivity.linkweave.test;

import static com.garletia.connectivity.linkweave.api.model.matchers.ObjectFieldMatcher.fieldLike;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;
import com.garletia.connectivity.linkweave.api.util.DWTypeUtils;
import com.garletia.connectivity.linkweave.connector.TestConnectorModel;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.hamcrest.Matcher;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.NumberType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.StringType;

import scala.collection.JavaConverters;
import scala.collection.Seq;

/**
 * A utility class that groups test utilities.
 *
 */
public class TestUtils {


    /**
     * The "plain" object type: an object type with no fields.
     */
    public static final ObjectType EMPTY_OBJECT = new org.mule.weave.v2.ts.ObjectType(emptySeq(), false, false);

    /**
     * Static helpers only; the class is not meant to be instantiated.
     */
    private TestUtils() {
    }


    /**
     * A lambda for checking the expected type of a field.
     */
    public interface ObjectFieldTypeAssertion {
        /**
         * Asserts that the given field is of the expected type.
         *
         * @param field a key-value-pair type representing a field.
         */
        void assertField(KeyValuePairType field);
    }


    /**
     * Asserts that the given Mule object type is an HTTP response.
     *
     * @param objectType    an object type.
     * @param bodyAssertion a field assertion for the 'body' property.
     * @see ObjectFieldTypeAssertion
     */
    public static void assertHttpResponseType(ObjectType objectType, ObjectFieldTypeAssertion bodyAssertion) {
        // List.of copies the properties array into an unmodifiable list and throws
        // NullPointerException if any property is null.
        final List<KeyValuePairType> properties = List.of(objectType.getProperties());
        // contains demands exactly these six fields in exactly this order, so an extra, missing or
        // reordered field fails here; this fixed order is what places the body field at index 4
        // below.
        assertThat(properties, contains(
                fieldLike("contentType", StringType.class, false),
                fieldLike("status", NumberType.class, true),
                fieldLike("statusText", StringType.class, false),
                fieldLike("headers", ObjectType.class, true),
                fieldLike("body", DWType.class, false),
                fieldLike("cookies", ObjectType.class, true)
        ));
        // Assert the type of the "body" field with the given assertion
        final KeyValuePairType body = properties.get(4);
        // Guards the fixed index read above, so bodyAssertion is only ever handed the field named
        // body.
        assertThat(body.getKeyName(), equalTo("body"));
        bodyAssertion.assertField(body);
    }


    /**
     * Looks for a field with the given name on the given object Mule object type whose type is an object.
     *
     * @param weaveType an object Mule type.
     * @param name      the name of a field.
     * @return an optional with the value of the field if found and it is an object, else an empty optional.
     */
    public static Optional<ObjectType> getFieldObjectValueByName(ObjectType weaveType, String name) {
        // A missing field, or one whose value is not an object, gives an empty Optional.
        return DWTypeUtils.getFieldByName(weaveType, name)
                .map(KeyValuePairType::getValue)
                .filter(ObjectType.class::isInstance)
                .map(ObjectType.class::cast);
    }


    /**
     * Returns the properties of the field of name <code>name</code> defined on the given object <code>weaveType</code> in an <code>Optional</code>.
     *
     * @param weaveType a Mule object type.
     * @param name      the name of a field.
     * @return an Optional with a list of this field properties.
     */
    public static Optional<List<KeyValuePairType>> getPropertiesOfField(ObjectType weaveType, String name) {
        // The field's properties array is copied into an unmodifiable list.
        return getFieldObjectValueByName(weaveType, name)
                .map(ObjectType::getProperties)
                .map(List::of);
    }

    /**
     * Returns the reference to the metadata provider defined on the field of name <code>name</code> defined on the given object <code>weaveType</code>.
     *
     * @param weaveType a Mule object type.
     * @param fieldName the name of a field.
     * @return the reference to the metadata provider defined on the field of name <code>name</code> defined on the given object <code>weaveType</code>.
     */
    public static ProviderReference requireMetadataProviderOnFieldValue(DWType weaveType, String fieldName) {
        // weaveType must be an ObjectType; any other type fails the cast with ClassCastException.
        return MetadataUtils.requireMetadataProvider(DWTypeUtils.requireFieldByName((ObjectType) weaveType, fieldName).getValue());
    }

    /**
     * Returns the set of semantic terms of the field of name <code>name</code> defined on the given object <code>weaveType</code>.
     *
     * @param weaveType a Mule object type.
     * @param fieldName the name of a field.
     * @return the set of semantic terms of the field of name <code>name</code> defined on the given object <code>weaveType</code>.
     */
    public static Set<String> requireSemanticTermsOnFieldValue(DWType weaveType, String fieldName) {
        return MetadataUtils.requireSemanticTerms(DWTypeUtils.requireFieldByName((ObjectType) weaveType, fieldName).getValue());
    }

    /**
     * Returns the required label metadata of the field of name <code>name</code> defined on the given object <code>weaveType</code>.
     *
     * @param weaveType a Mule object type.
     * @param fieldName the name of a field.
     * @return the required label metadata of the field of name <code>name</code> defined on the given object <code>weaveType</code>.
     */
    public static String requireMetadataLabelOnFieldValue(ObjectType weaveType, String fieldName) {
        return MetadataUtils.requireLabel(DWTypeUtils.requireFieldByName(weaveType, fieldName).getValue());
    }


    /**
     * Asserts that the given type defines a value provider and that its name and arguments match the expected ones .
     *
     * @param connectorModel  a connector model.
     * @param weaveType       the type analysed.
     * @param expectedName    the expected value provider's name.
     * @param argumentMatcher a matcher of the expected collection of value provider's arguments.
     */
    public static void assertValueProvider(TestConnectorModel connectorModel, DWType weaveType, String expectedName, Matcher<Collection<?>> argumentMatcher) {
        // Name and arguments are checked first, then the connector model must resolve a provider
        // under the name the type declares.
        assertValueProvider(weaveType, expectedName, argumentMatcher);
        assertNotNull(connectorModel.getValueProvider(MetadataUtils.requireValueProvider(weaveType).getName()));
    }

    /**
     * Asserts that the given type defines a value provider and that its name and arguments match the expected ones .
     *
     * @param weaveType       the type analysed.
     * @param expectedName    the expected value provider's name.
     * @param argumentMatcher a matcher of the expected collection of value provider's arguments.
     */
    public static void assertValueProvider(DWType weaveType, String expectedName, Matcher<Collection<?>> argumentMatcher) {
        // Presence is asserted before requireValueProvider is called, so a type without a value
        // provider is reported as an assertion failure.
        assertTrue(MetadataUtils.getValueProvider(weaveType).isPresent());
        ProviderReference reference = MetadataUtils.requireValueProvider(weaveType);
        assertThat(reference.getName(), equalTo(expectedName));
        assertThat(reference.getArguments(), argumentMatcher);
    }

    /**
     * Asserts that the given type defines a description and that it matches the expected one .
     *
     * @param weaveType           the type analysed.
     * @param expectedDescription the expected description.
     */
    public static void assertDescription(DWType weaveType, String expectedDescription) {
        assertTrue(MetadataUtils.getDescription(weaveType).isPresent());
        assertEquals(expectedDescription, MetadataUtils.requireDescription(weaveType));
    }

    /**
     * Asserts that the given type defines a metadata provider and that its name match the expected one .
     *
     * @param connectorModel a connector model.
     * @param weaveType      the type analysed.
     * @param expectedName   the expected metadata provider's name.
     */
    public static void assertMetadataProvider(TestConnectorModel connectorModel, DWType weaveType, String expectedName) {
        assertTrue(MetadataUtils.getMetadataProvider(weaveType).isPresent());
        // The name is compared before the model lookup, so by the last check expectedName is also
        // the name the type declares.
        assertEquals(expectedName, MetadataUtils.requireMetadataProvider(weaveType).getName());
        assertNotNull(connectorModel.getMetadataProvider(expectedName));
    }

    /**
     * Asserts that the given type defines a label and that it matches the expected one .
     *
     * @param weaveType the type analysed.
     * @param expected  the label expected.
     */
    public static void assertLabel(DWType weaveType, String expected) {
        assertThat(MetadataUtils.getLabel(weaveType).isPresent(), is(true));
        assertEquals(expected, MetadataUtils.requireLabel(weaveType));
    }


    /**
     * Asserts that the given type defines a label on the field <code>fieldName</code> and that it matches the expected one .
     *
     * @param weaveType the type analysed.
     * @param fieldName the name of the field.
     * @param expected  the label expected.
     */
    public static void assertLabel(ObjectType weaveType, String fieldName, String expected) {
        // Both the field and its label are checked for presence before the label is read.
        assertThat(DWTypeUtils.getFieldByName(weaveType, fieldName).isPresent(), is(true));
        DWType field = DWTypeUtils.requireFieldByName(weaveType, fieldName).getValue();
        assertThat(MetadataUtils.getLabel(field).isPresent(), is(true));
        // Reads the label through requireMetadataLabelOnFieldValue, which looks the field up again
        // by name.
        assertEquals(expected, TestUtils.requireMetadataLabelOnFieldValue(weaveType, fieldName));
    }

    /**
     * Asserts that the given type defines a format on the field <code>fieldName</code> and that it matches the expected one .
     *
     * @param weaveType      the type analysed.
     * @param fieldName      the name of the field.
     * @param expectedFormat the format expected.
     */
    public static void assertFormat(ObjectType weaveType, String fieldName, String expectedFormat) {
        assertThat(DWTypeUtils.getFieldByName(weaveType, fieldName).isPresent(), is(true));
        DWType field = DWTypeUtils.requireFieldByName(weaveType, fieldName).getValue();
        assertThat(MetadataUtils.getFormat(field).isPresent(), is(true));
        assertThat(MetadataUtils.requireFormat(field), is(expectedFormat));
    }


    /**
     * Asserts that the given type owns the expected type identifier .
     *
     * @param weaveType      the type analysed.
     * @param expectedTypeId the expected type id.
     */
    public static void assertTypeId(DWType weaveType, String expectedTypeId) {
        assertTrue(MetadataUtils.getTypeId(weaveType).isPresent());
        assertEquals(expectedTypeId, MetadataUtils.requireTypeId(weaveType));
    }

    /**
     * Asserts that the given type has an enumeration with labels matching the expected ones.
     *
     * @param weaveType the type analysed.
     * @param expected  the labels expected.
     */
    public static void assertEnumLabels(DWType weaveType, List<String> expected) {
        Optional<List<String>> enumLabelsMetadata = MetadataUtils.getEnumLabels(weaveType);
        assertTrue(enumLabelsMetadata.isPresent());
        // Copying into a set ignores order and repeated labels: actual ["a","b","a"] becomes
        // {"a","b"} and matches expected ["b","a"].
        Set<String> enumLabels = new HashSet<>(enumLabelsMetadata.get());
        // Equal size plus containment of every expected label means the two sets are equal when
        // expected holds no duplicates.
        assertEquals(expected.size(), enumLabels.size());
        for (String e : expected) {
            assertTrue(enumLabels.contains(e));
        }
    }

    /**
     * Asserts that the given type defines a set of semantic terms that matches the expected ones .
     *
     * @param weaveType the type analysed.
     * @param expected  the expected set of semantic terms.
     */
    public static void assertSemanticTerms(DWType weaveType, List<String> expected) {
        Optional<Set<String>> semanticTermsMetadata = MetadataUtils.getSemanticTerms(weaveType);
        assertTrue(semanticTermsMetadata.isPresent());
        Set<String> semanticTerms = semanticTermsMetadata.get();
        // Same size-and-containment check as for enum labels; the terms already come as a Set, so
        // no copy is made.
        assertEquals(expected.size(), semanticTerms.size());
        for (String e : expected) {
            assertTrue(semanticTerms.contains(e));
        }
    }


    /**
     * Asserts that the given type has a field of name <code>fieldname</code> defining a set of semantic terms that matches the expected ones .
     *
     * @param weaveType the type analysed.
     * @param fieldName the name of the field.
     * @param expected  the expected set of semantic terms.
     */
    public static void assertSemanticTerms(DWType weaveType, String fieldName, List<String> expected) {
        // weaveType must be an ObjectType; any other type fails the cast with ClassCastException.
        assertThat(DWTypeUtils.getFieldByName((ObjectType) weaveType, fieldName).isPresent(), is(true));
        DWType field = DWTypeUtils.requireFieldByName((ObjectType) weaveType, fieldName).getValue();
        assertSemanticTerms(field, expected);
    }


    /**
     * Returns the "plain" object type: an {@link ObjectType} with no fields.
     *
     * @return an empty object type.
     */
    public static ObjectType emptyObject() {
        // Every call returns the same shared instance held in EMPTY_OBJECT.
        return EMPTY_OBJECT;
    }


    /**
     * Called while EMPTY_OBJECT is initialised; as a static method it depends on no other static
     * field being set first.
     */
    private static <T> Seq<T> emptySeq() {
        // Wraps an empty Java list as the Scala Seq that the ObjectType constructor takes.
        return JavaConverters.collectionAsScalaIterable(List.<T>of()).toSeq();
    }
}
