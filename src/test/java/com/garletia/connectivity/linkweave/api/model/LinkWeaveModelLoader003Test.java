/*
 * Loads the test003 module through the inherited linkWeaveLoader and checks the resulting
 * connector model piece by piece: its names, one connection provider using basic HTTP
 * authentication, one value provider and the operations. The single test method passes each model
 * element to a static helper. The helpers share assertDefaultHttpParams for the
 * uri/query/headers/cookie/body input grouping, and each repeats the same four-field check on the
 * error output. Each type is first normalised with resolveReferenceType or simplifyWeaveType, then
 * matched with fieldLike on key name, value type class and a boolean flag.
 */
package com.garletia.connectivity.linkweave.api.model;

import static com.garletia.connectivity.linkweave.api.model.matchers.ObjectFieldMatcher.fieldLike;
import static com.garletia.connectivity.linkweave.test.TestUtils.assertHttpResponseType;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.anyOf;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.everyItem;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.collection.IsCollectionWithSize.hasSize;
import static org.hamcrest.core.IsInstanceOf.instanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.loader.WeaveTypeSimplifier;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;
import com.garletia.connectivity.linkweave.api.model.value.Holder;
import com.garletia.connectivity.linkweave.api.util.DWTypeUtils;
import com.garletia.connectivity.linkweave.connector.TestConnectorModel;
import com.garletia.connectivity.linkweave.test.TestUtils;

import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.mule.weave.v2.api.tooling.ts.AnyType;
import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.NumberType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.api.tooling.ts.UnionType;
import org.mule.weave.v2.ts.WeaveType;

/**
 * PER_CLASS makes JUnit build one instance of this class for all its test methods instead of one
 * per method.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public class LinkWeaveModelLoader003Test extends AbstractConnectivityModelTest {

    @Test
    void loadsConnectorModel() {
        // The path test003::Connector selects the test module the loader compiles, and the
        // returned model is what every assertion below inspects.
        TestConnectorModel connectorModel = linkWeaveLoader.loadModule("test003::Connector");
        assertThat(connectorModel.getName(), equalTo("DataWeaveExtension"));
        assertThat(connectorModel.getDisplayName(), equalTo("Data Weave Extension"));
        // This module declares no description or instructions, so both getters must return null.
        assertNull(connectorModel.getDescription());
        assertNull(connectorModel.getInstructions());

        // The size check runs before get(0), so a missing provider fails with a clear size message
        // rather than an IndexOutOfBoundsException.
        assertThat(connectorModel.getConnectionProviders(), hasSize(1));
        ConnectionProviderModel connectionProviderModel = connectorModel.getConnectionProviders().get(0);

        // check input type is an object
        DWType inputType = connectionProviderModel.getInputType().getDataType();
        // The cast on the next statement relies on this check. contains then demands exactly these
        // three properties in this order, so an extra or reordered connection parameter fails the
        // test.
        assertThat(inputType, instanceOf(ObjectType.class));
        // check that parameters should match expected ones
        assertThat(List.of(((ObjectType) inputType).getProperties()), contains(
                fieldLike("baseUri", StringType.class, true),
                fieldLike("user", StringType.class, true),
                fieldLike("pass", StringType.class, true)));

        // check authentication types
        Holder<HttpAuthenticationType> holder = new Holder<>();
        // The authentication type is only reachable through a callback, so holder carries it out
        // of the lambda for the checks below.
        connectionProviderModel.getAuthenticationType().accept(holder::setValue);
        HttpAuthenticationType httpAuthenticationType = holder.getValue();
        assertThat(httpAuthenticationType.getType(), equalTo(HttpAuthenticationType.Type.basic));
        // Basic authentication here is expected to carry no sub-type.
        assertThat(httpAuthenticationType.getSubType().isEmpty(), is(true));

        assertThat(connectorModel.getValueProviders(), hasSize(1));
        // As with the connection provider, the size is checked before indexing.
        assertUsersValueProvider(connectorModel.getValueProviders().get(0));

        // assert operations info
        assertThat(connectorModel.getOperations(), hasSize(4));
        // Operations are checked by position, so these helpers depend on the order the loader
        // returns them in: index 0 is the endpoint, 1 is getUsers and 2 is the custom operation.
        assertGetUserByIdEndpoint(connectorModel.getOperations().get(0));
        assertGetUsersOperation(connectorModel.getOperations().get(1));
        assertGetUserByIdCustomOperation(connectorModel.getOperations().get(2));
    }

    /**
     * everyItem with anyOf allows only the five group names, and hasItems then requires query,
     * headers and cookie, which leaves uri and body optional. For example, an input with uri,
     * query, headers and cookie passes, but one with an extra path group, or one without cookie,
     * fails.
     */
    private static void assertDefaultHttpParams(ObjectType connectorInputElement) {
        // Every input property must be one of the HTTP parameter groups
        assertThat(List.of(connectorInputElement.getProperties()), everyItem(anyOf(
                fieldLike("uri", ObjectType.class, true),
                fieldLike("query", ObjectType.class, true),
                fieldLike("headers", ObjectType.class, true),
                fieldLike("cookie", ObjectType.class, true),
                fieldLike("body", ObjectType.class, true))));

        // Query, headers and cookie must always be present.
        assertThat(List.of(connectorInputElement.getProperties()), hasItems(
                fieldLike("query", ObjectType.class, true),
                fieldLike("headers", ObjectType.class, true),
                fieldLike("cookie", ObjectType.class, true))
        );
    }

    /**
     * Checks the single value provider. Its input resolves to an HTTP-grouped object whose query
     * holds offset then limit, it provides strings, its display properties are an object, and its
     * errors have the common four-field shape.
     */
    private static void assertUsersValueProvider(ValueProviderModel valueProvider) {
        assertThat(valueProvider.getName(), equalTo("usersValueProvider"));

        // input type
        ObjectType inputType =
                (ObjectType) TypeUtils.resolveReferenceType(valueProvider.getInputType().getDataType());
        // The input may be a reference, so it is resolved and cast before the group check.
        assertDefaultHttpParams(inputType);

        // contains enforces both order and count, so offset must come before limit and no other
        // query parameter may exist. The two entries pass different boolean flags to fieldLike.
        assertThat(
                TestUtils.getPropertiesOfField(inputType, "query").orElseThrow(),
                contains(
                        fieldLike("offset", NumberType.class, false),
                        fieldLike("limit", NumberType.class, true)));

        // item type
        assertThat(valueProvider.getProvidedValueType().getDataType(), instanceOf(StringType.class));
        // metadata type
        assertThat(valueProvider.getDisplayPropertiesType().getDataType(), instanceOf(ObjectType.class));

        // check error type
        ObjectType errorOutputType =
                (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(valueProvider.getErrorOutputType().getDataType());
        assertThat(errorOutputType, instanceOf(ObjectType.class));
        // The error details sit under the error property. Its four fields must appear in exactly
        // this order, with description being a union type.
        errorOutputType = (ObjectType) TypeUtils.getProperty(errorOutputType, "error");
        assertThat(List.of(errorOutputType.getProperties()), contains(
                fieldLike("categories", ArrayType.class, true),
                fieldLike("description", UnionType.class, true),
                fieldLike("kind", StringType.class, true),
                fieldLike("value", ObjectType.class, true)
        ));
        // The value field of the error must itself have the HTTP response shape checked by
        // assertHttpResponseType, and its body must be AnyType.
        assertHttpResponseType(
                (ObjectType) DWTypeUtils.getFieldByName(errorOutputType, "value").orElseThrow().getValue(),
                bodyField -> assertThat(bodyField.getValue(), instanceOf(AnyType.class)));

        // Isn't paginated
        assertThat(valueProvider.isPaginated(), is(false));
    }

    /**
     * Checks the endpoint-style operation. Its input is grouped by HTTP part (userId in uri,
     * metadata in query, customHeader in headers), its output is an HTTP response whose body is a
     * user record, and its errors have the common shape.
     */
    public static void assertGetUserByIdEndpoint(OperationModel operationModel) {
        assertThat(operationModel.getName(), equalTo("getUserByIdEndpoint"));
        assertThat(operationModel.getDisplayName(), equalTo("Get user by id"));

        // input type
        DWType inputWeaveType = TypeUtils.resolveReferenceType(operationModel.getInputType().getDataType());
        // The input is resolved first because it may be a reference, and this check guards the
        // cast that follows.
        assertThat(inputWeaveType, instanceOf(ObjectType.class));
        ObjectType inputType = (ObjectType) inputWeaveType;
        assertDefaultHttpParams(inputType);

        // check the specific input types
        // URI
        assertThat(
                TestUtils.getPropertiesOfField(inputType, "uri").orElseThrow(),
                contains(fieldLike("userId", NumberType.class, true)));

        // QUERY
        assertThat(
                TestUtils.getPropertiesOfField(inputType, "query").orElseThrow(),
                contains(fieldLike("metadata", StringType.class, true)));

        // HEADER
        assertThat(
                TestUtils.getPropertiesOfField(inputType, "headers").orElseThrow(),
                contains(fieldLike("customHeader", StringType.class, true)));

        // check output type
        DWType outputType = WeaveTypeSimplifier.simplifyWeaveType(operationModel.getOutputType().getDataType());
        // The output is simplified before the shape check. The lambda passed to
        // assertHttpResponseType inspects the body field it is given.
        assertThat(outputType, instanceOf(ObjectType.class));
        assertHttpResponseType((ObjectType) outputType, bodyField -> {
            List<KeyValuePairType> properties = List.of(
                    ((ObjectType) WeaveTypeSimplifier.simplifyWeaveType(bodyField.getValue())).getProperties());
            // Fields may appear in any order here, but all four must be present and no others.
            assertThat(properties, containsInAnyOrder(
                    fieldLike("userName", StringType.class, true),
                    fieldLike("surname", StringType.class, true),
                    fieldLike("age", NumberType.class, true),
                    fieldLike("metadata", ObjectType.class, true)
            ));
            // Extracts the fields of the nested metadata object. orElseThrow cannot fail here
            // because the containsInAnyOrder check above already required a metadata entry.
            KeyValuePairType[] metadataFields =
                    ((ObjectType) properties
                            .stream()
                            .filter(x -> x.getKeyName().equals("metadata"))
                            .findFirst()
                            .orElseThrow()
                            .getValue()
                    ).getProperties();
            // rebuild each metadata field with its value type simplified
            List<KeyValuePairType> metadataFieldsSimplified = Stream.of(metadataFields).map(kvt ->
                    (KeyValuePairType) new org.mule.weave.v2.ts.KeyValuePairType(
                            (WeaveType) kvt.getKey(),
                            (WeaveType) WeaveTypeSimplifier.simplifyWeaveType(kvt.getValue()),
                            kvt.isOptionalKey(),
                            kvt.repeated()
                    )
            ).toList();
            // fieldLike looks at each value's type, so every pair was rebuilt with a simplified
            // value. The casts to WeaveType assume these API objects are the concrete weave types.
            // After simplification, the metadata mirrors the request groups: uri is a number, and
            // query and headers are strings.
            assertThat(metadataFieldsSimplified, containsInAnyOrder(
                    fieldLike("uri", NumberType.class, true),
                    fieldLike("query", StringType.class, true),
                    fieldLike("headers", StringType.class, true)
            ));
        });

        // check error type
        ObjectType errorOutputType =
                (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(operationModel.getErrorOutputType().getDataType());
        // The error output uses the same simplify-then-unwrap sequence as in
        // assertUsersValueProvider, and expects the same four fields.
        assertThat(errorOutputType, instanceOf(ObjectType.class));
        errorOutputType = (ObjectType) TypeUtils.getProperty(errorOutputType, "error");
        assertThat(List.of(errorOutputType.getProperties()), contains(
                fieldLike("categories", ArrayType.class, true),
                fieldLike("description", UnionType.class, true),
                fieldLike("kind", StringType.class, true),
                fieldLike("value", ObjectType.class, true)
        ));
        // The value field of the error is checked for the same response shape and AnyType body as
        // in the value provider.
        assertHttpResponseType(TestUtils.getFieldObjectValueByName(errorOutputType, "value").orElseThrow(),
                bodyField -> assertThat(bodyField.getValue(), instanceOf(AnyType.class)));

        // Isn't paginated operation
        assertThat(operationModel.isPaginated(), is(false));
    }

    /**
     * Checks the list operation. Its query holds only limit, its output is an array whose resolved
     * element is an object with id, name and email, and its errors have the common shape.
     */
    public static void assertGetUsersOperation(OperationModel operationModel) {
        assertThat(operationModel.getName(), equalTo("getUsers"));
        assertThat(operationModel.getDisplayName(), equalTo("Get Users"));

        // check input type
        DWType inputMetadataType = TypeUtils.resolveReferenceType(operationModel.getInputType().getDataType());
        assertThat(inputMetadataType, instanceOf(ObjectType.class));
        ObjectType inputType = (ObjectType) inputMetadataType;
        // Only the query group is checked in detail. The uri, headers and body contents are
        // limited only by the shared group rule.
        assertDefaultHttpParams(inputType);

        // check the specific input types
        // QUERY
        assertThat(
                TestUtils.getPropertiesOfField(inputType, "query").orElseThrow(),
                contains(fieldLike("limit", NumberType.class, true)));

        // check output type
        DWType outputType = operationModel.getOutputType().getDataType();
        // The output is checked as an ArrayType without resolving or simplifying it, so the array
        // must appear directly. Only the element type is resolved afterwards.
        assertThat(outputType, instanceOf(ArrayType.class));
        ObjectType errorOutputType =
                (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(operationModel.getErrorOutputType().getDataType());
        assertThat(errorOutputType, instanceOf(ObjectType.class));
        errorOutputType = (ObjectType) TypeUtils.getProperty(errorOutputType, "error");
        assertThat(List.of(errorOutputType.getProperties()), contains(
                fieldLike("categories", ArrayType.class, true),
                fieldLike("description", UnionType.class, true),
                fieldLike("kind", StringType.class, true),
                fieldLike("value", ObjectType.class, true)
        ));
        assertHttpResponseType(TestUtils.getFieldObjectValueByName(errorOutputType, "value").orElseThrow(),
                bodyField -> assertThat(bodyField.getValue(), instanceOf(AnyType.class)));

        // arrayOf yields the element type, which may be a reference and is resolved before the
        // object check.
        DWType item = TypeUtils.resolveReferenceType(((ArrayType) outputType).arrayOf());
        assertThat(item, instanceOf(ObjectType.class));
        // Unlike the other two checked operations, this one must report pagination.
        assertThat(operationModel.isPaginated(), equalTo(true));

        assertThat(List.of(((ObjectType) item).getProperties()), containsInAnyOrder(
                fieldLike("id", StringType.class, true),
                fieldLike("name", StringType.class, true),
                fieldLike("email", StringType.class, true)));
    }

    /**
     * Checks the custom operation, whose input is flat. userId, metadata and customHeader appear
     * directly, in this order, rather than under uri, query or headers groups, so
     * assertDefaultHttpParams is not applied.
     */
    public static void assertGetUserByIdCustomOperation(OperationModel operationModel) {
        assertThat(operationModel.getName(), equalTo("getUserByIdCustom"));
        assertThat(operationModel.getDisplayName(), equalTo("Get user by id custom"));

        // check input type
        DWType inputMetadataType = WeaveTypeSimplifier.simplifyWeaveType(operationModel.getInputType().getDataType());
        assertThat(List.of(((ObjectType) inputMetadataType).getProperties()), contains(
                fieldLike("userId", NumberType.class, true),
                fieldLike("metadata", StringType.class, true),
                fieldLike("customHeader", StringType.class, true)
        ));

        // check output type
        DWType outputType = TypeUtils.resolveReferenceType(operationModel.getOutputType().getDataType());
        // The output is resolved rather than simplified before the response-shape check.
        assertThat(outputType, instanceOf(ObjectType.class));
        assertHttpResponseType((ObjectType) outputType, bodyField -> {
            Collection<KeyValuePairType> bodyFields =
                    List.of(((ObjectType) WeaveTypeSimplifier.simplifyWeaveType(bodyField.getValue())).getProperties());
            assertThat(bodyFields, containsInAnyOrder(
                    fieldLike("userName", StringType.class, true),
                    fieldLike("surname", StringType.class, true),
                    fieldLike("age", NumberType.class, true),
                    fieldLike("metadata", ObjectType.class, true)
            ));
            KeyValuePairType[] metadataFields =
                    ((ObjectType) bodyFields
                            .stream()
                            .filter(x -> x.getKeyName().equals("metadata"))
                            .findFirst()
                            .orElseThrow()
                            .getValue()
                    ).getProperties();
            // Unlike the endpoint variant, the metadata fields are matched as returned, with no
            // simplification of their value types.
            assertThat(List.of(metadataFields), containsInAnyOrder(
                    fieldLike("uri", NumberType.class, true),
                    fieldLike("query", StringType.class, true),
                    fieldLike("headers", StringType.class, true)
            ));
        });

        // check error type
        ObjectType errorOutputType =
                (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(operationModel.getErrorOutputType().getDataType());
        // The error output follows the same simplify-then-unwrap sequence and expects the same
        // four fields as the other operations.
        assertThat(errorOutputType, instanceOf(ObjectType.class));
        errorOutputType = (ObjectType) TypeUtils.getProperty(errorOutputType, "error");
        assertThat(List.of(errorOutputType.getProperties()), contains(
                fieldLike("categories", ArrayType.class, true),
                fieldLike("description", UnionType.class, true),
                fieldLike("kind", StringType.class, true),
                fieldLike("value", ObjectType.class, true)
        ));
        assertHttpResponseType(TestUtils.getFieldObjectValueByName(errorOutputType, "value").orElseThrow(),
                bodyField -> assertThat(bodyField.getValue(), instanceOf(AnyType.class)));

        // This operation must not report pagination.
        assertThat(operationModel.isPaginated(), equalTo(false));
    }

}
