/*
 * Loads the test001::Connector module through the inherited linkWeaveLoader and checks, piece by
 * piece, the connector model the loader builds from it. The single test reads the top-level
 * fields, then passes each connection provider, value provider, metadata provider, operation and
 * trigger, by list position, to its own assertion helper, so the loader's ordering of each list is
 * part of what is tested. The helpers share one pattern: check the model reference string, unwrap
 * the DataWeave type behind an input, output or error type, and compare its object fields with
 * ObjectFieldMatcher. Authentication types are reached through a visitor that stores the visited
 * value in a Holder. Error types are simplified and then walked down through their error and value
 * fields to an HTTP-response shape, which TestUtils checks.
 */
package com.garletia.connectivity.linkweave.api.model;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.loader.WeaveTypeSimplifier;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.model.connection.ApiKeyHttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.AuthenticationTypeVisitor;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2AuthCodeAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2AuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2ClientCredentialsAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2ImplicitAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2PasswordAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.matchers.ObjectFieldMatcher;
import com.garletia.connectivity.linkweave.api.model.operation.ErrorModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.provider.MetadataProviderModel;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;
import com.garletia.connectivity.linkweave.api.model.value.Holder;
import com.garletia.connectivity.linkweave.api.util.DWTypeUtils;
import com.garletia.connectivity.linkweave.connector.TestConnectorModel;
import com.garletia.connectivity.linkweave.test.TestUtils;

import java.util.List;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.hamcrest.collection.IsCollectionWithSize;
import org.hamcrest.core.IsInstanceOf;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.mule.weave.v2.api.tooling.ts.AnyType;
import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.BooleanType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.NullType;
import org.mule.weave.v2.api.tooling.ts.NumberType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.SimpleReferenceType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.api.tooling.ts.UnionType;

/**
 * PER_CLASS makes JUnit create one instance of this class and run every test method on it, so
 * instance state inherited from AbstractConnectivityModelTest, including linkWeaveLoader, is
 * shared rather than rebuilt for each method.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public class LinkWeaveModelLoader001Test extends AbstractConnectivityModelTest {

    /**
     * One test covers the whole model, and the first failing assertion ends it, so later parts
     * such as the triggers stay unchecked until the earlier ones pass.
     */
    @Test
    void loadsConnectorModel() {
        // The module is addressed by its namespaced name, and every model reference asserted below
        // starts from it plus "::connector"; for example, the test connection is expected at
        // test001::Connector::connector.testConnection.
        TestConnectorModel connectorModel = linkWeaveLoader.loadModule("test001::Connector");

        // Checking isPresent first turns an absent reference into a plain assertion failure
        // instead of a NoSuchElementException from get() on the next line.
        MatcherAssert.assertThat(connectorModel.getModelReference().isPresent(), Matchers.is(true));
        MatcherAssert.assertThat(connectorModel.getModelReference().get(), Matchers.equalTo("test001::Connector::connector"));

        // Name and display name are separate strings: "DataWeaveExtension" here, and the spaced
        // "Data Weave Extension" below.
        MatcherAssert.assertThat(connectorModel.getName(), Matchers.equalTo("DataWeaveExtension"));
        MatcherAssert.assertThat(connectorModel.getDisplayName(), Matchers.equalTo("Data Weave Extension"));
        // The description must be null, not empty, while the instructions carry text, so the
        // loader has to keep the two fields apart.
        Assertions.assertNull(connectorModel.getDescription());
        MatcherAssert.assertThat(connectorModel.getInstructions(), Matchers.equalTo("Test connector for the connectivity framework."));

        // The size check runs first so that a wrong count shows up as an assertion failure rather
        // than an IndexOutOfBoundsException from get(0) to get(6); the indices fix the order in
        // which the loader must list the providers.
        MatcherAssert.assertThat(connectorModel.getConnectionProviders(), IsCollectionWithSize.hasSize(7));
        assertBasicAuthConnection(connectorModel.getConnectionProviders().get(0));
        assertApiKeyConnection(connectorModel.getConnectionProviders().get(1));
        assertOAuth2AuthCodeConnection(connectorModel.getConnectionProviders().get(2));
        // The same client-credentials helper runs twice with different flags: index 3 passes true,
        // true and expects a refresh URL and one scope, while index 6 passes false, false and
        // expects both to be null.
        assertOAuth2ClientCredentialsConnection(connectorModel.getConnectionProviders().get(3), "oauth2ClientCredentials", true, true);
        assertOAuth2ImplicitConnection(connectorModel.getConnectionProviders().get(4));
        assertOAuth2PasswordConnection(connectorModel.getConnectionProviders().get(5));
        assertOAuth2ClientCredentialsConnection(connectorModel.getConnectionProviders().get(6), "oauth2ClientCredentialsNoScopeNoRefresh", false, false);
        // The test connection is a single model, not a list entry, so its helper starts with a
        // non-null check.
        assertTestConnection(connectorModel.getTestConnection());

        MatcherAssert.assertThat(connectorModel.getValueProviders(), IsCollectionWithSize.hasSize(3));
        // Each expected reference is the connector reference plus ".valueProviders." plus the
        // provider name, and the helper also checks that name separately.
        assertAccountsValueProvider(connectorModel.getValueProviders().get(0), "test001::Connector::connector.valueProviders.accountsValueProvider");
        assertAccountsPaginatedValueProvider(connectorModel.getValueProviders().get(1), "test001::Connector::connector.valueProviders.accountsPaginatedValueProvider");
        assertUsersValueProvider(connectorModel.getValueProviders().get(2), "test001::Connector::connector.valueProviders.usersValueProvider");

        MatcherAssert.assertThat(connectorModel.getMetadataProviders(), IsCollectionWithSize.hasSize(1));
        // There is exactly one metadata provider, and its reference follows the same pattern under
        // ".metadataProviders.".
        assertMetadataProvider(connectorModel.getMetadataProviders().get(0), "test001::Connector::connector.metadataProviders.metadataProvider");

        // Operations must come in the order updateAccountById, getMessages, getAccounts,
        // testFailures, at positions 0 to 3.
        MatcherAssert.assertThat(connectorModel.getOperations(), IsCollectionWithSize.hasSize(4));
        assertUpdateAccountByIdOperation(connectorModel.getOperations().get(0), "test001::Connector::connector.operations.updateAccountById");
        assertGetMessagesOperation(connectorModel.getOperations().get(1), "test001::Connector::connector.operations.getMessages");
        assertGetAccountsOperation(connectorModel.getOperations().get(2), "test001::Connector::connector.operations.getAccounts");
        assertTestFailuresOperation(connectorModel.getOperations().get(3), "test001::Connector::connector.operations.testFailures");

        MatcherAssert.assertThat(connectorModel.getTriggers(), IsCollectionWithSize.hasSize(2));
        // The two triggers share a display name but differ in name and reference; the second one's
        // reference ends in getUsersTriggerPaginated.
        assertGetUsersTrigger(connectorModel.getTriggers().get(0), "test001::Connector::connector.triggers.getUsersTrigger");
        assertGetUsersPaginatedTrigger(connectorModel.getTriggers().get(1), "test001::Connector::connector.triggers.getUsersTriggerPaginated");
    }

    /**
     * Only the existence and the reference of the test connection are checked; no other property
     * of it is asserted.
     */
    private static void assertTestConnection(TestConnectionModel testConnection) {
        // Without this check, a null model would surface as a NullPointerException on
        // getModelReference rather than as a matcher failure.
        MatcherAssert.assertThat(testConnection, Matchers.is(Matchers.notNullValue()));

        MatcherAssert.assertThat(testConnection.getModelReference().isPresent(), Matchers.is(true));
        MatcherAssert.assertThat(testConnection.getModelReference().get(), Matchers.equalTo("test001::Connector::connector.testConnection"));
    }

    /**
     * Checks the API-key provider: its reference, an input object holding exactly baseUri then
     * apiKey, and an authentication type that the visitor sees as API-key auth sent in a header
     * named X-API-KEY.
     */
    private static void assertApiKeyConnection(ConnectionProviderModel connectionProviderModel) {
        MatcherAssert.assertThat(connectionProviderModel.getModelReference().isPresent(), Matchers.is(true));
        MatcherAssert.assertThat(connectionProviderModel.getModelReference().get(), Matchers.equalTo("test001::Connector::connector.connections.apiKeyAuth"));

        // The input model wraps a DataWeave type; getDataType unwraps it so that its kind and
        // fields can be inspected.
        DWType inputType = connectionProviderModel.getInputType().getDataType();
        MatcherAssert.assertThat(inputType, IsInstanceOf.instanceOf(ObjectType.class));
        // List.of turns the property array into an unmodifiable list that Hamcrest collection
        // matchers accept; it throws NullPointerException if any element of the array is null.
        List<KeyValuePairType> props = List.of(((ObjectType) inputType).getProperties());
        // Matchers.contains needs exactly these fields in this order, so an extra field or a
        // swapped pair fails.
        MatcherAssert.assertThat(props, Matchers.contains(
                ObjectFieldMatcher.fieldLike("baseUri", StringType.class, true),
                ObjectFieldMatcher.fieldLike("apiKey", StringType.class, true)
        ));

        // An anonymous class can only read effectively final locals, so the visited value is
        // passed out through this mutable holder.
        Holder<ApiKeyHttpAuthenticationType> apiKeyHttpAuthenticationTypeHolder = new Holder<>();
        // AuthenticationTypeVisitor must have visitHttpAuthenticationType as its only abstract
        // method, because both anonymous visitors override it and the basic-auth helper passes a
        // plain method reference as a visitor; the type-specific visit methods are therefore
        // defaults that are overridden only where needed.
        connectionProviderModel.getAuthenticationType().accept(new AuthenticationTypeVisitor() {
            @Override
            public void visitHttpAuthenticationType(HttpAuthenticationType httpAuthenticationType) {
                // Throwing here fails the test if accept dispatches to the generic callback
                // instead of the API-key one, which confirms that the loader built the specific
                // subtype.
                throw new IllegalStateException("Should not be a generic HttpAuthenticationType");
            }

            @Override
            public void visitApiKeyHttpAuthenticationType(ApiKeyHttpAuthenticationType apiKeyHttpAuthenticationType) {
                apiKeyHttpAuthenticationTypeHolder.setValue(apiKeyHttpAuthenticationType);
            }
        });
        ApiKeyHttpAuthenticationType apiKeyHttpAuthenticationType = apiKeyHttpAuthenticationTypeHolder.getValue();
        // API-key auth reports the type apiKey with an empty subtype Optional, unlike the OAuth2
        // types, whose subtype holds the grant name.
        MatcherAssert.assertThat(apiKeyHttpAuthenticationType.getType(), Matchers.equalTo(HttpAuthenticationType.Type.apiKey));
        MatcherAssert.assertThat(apiKeyHttpAuthenticationType.getSubType().isEmpty(), Matchers.is(true));
        MatcherAssert.assertThat(apiKeyHttpAuthenticationType.getIn(), Matchers.equalTo(ApiKeyHttpAuthenticationType.In.header));
        MatcherAssert.assertThat(apiKeyHttpAuthenticationType.getName(), Matchers.equalTo("X-API-KEY"));
    }

    /**
     * The authorization-code helper is the only OAuth2 helper that checks refresh, token and
     * authorization URLs together; it expects basicAuth placement.
     */
    private static void assertOAuth2AuthCodeConnection(ConnectionProviderModel connectionProviderModel) {
        MatcherAssert.assertThat(connectionProviderModel.getModelReference().isPresent(), Matchers.is(true));
        // OAuth2 provider references put the provider name in double quotes, as in
        // connections."oauth2AuthCode", while basicAuth and apiKeyAuth appear without quotes.
        MatcherAssert.assertThat(connectionProviderModel.getModelReference().get(), Matchers.equalTo("test001::Connector::connector.connections.\"oauth2AuthCode\""));

        DWType inputType = connectionProviderModel.getInputType().getDataType();
        MatcherAssert.assertThat(inputType, IsInstanceOf.instanceOf(ObjectType.class));
        List<KeyValuePairType> properties = List.of(((ObjectType) inputType).getProperties());
        MatcherAssert.assertThat(properties, Matchers.contains(
                ObjectFieldMatcher.fieldLike("baseUri", StringType.class, true),
                ObjectFieldMatcher.fieldLike("accessToken", StringType.class, true)
        ));

        // The visitor is typed to the shared OAuth2 supertype, and the grant-specific class is
        // recovered by a cast after accept returns.
        Holder<OAuth2AuthenticationType> OAuthHttpAuthenticationTypeHolder = new Holder<>();
        connectionProviderModel.getAuthenticationType().accept(new AuthenticationTypeVisitor() {
            @Override
            public void visitHttpAuthenticationType(HttpAuthenticationType httpAuthenticationType) {
                throw new IllegalStateException("Should not be a generic HttpAuthenticationType");
            }

            @Override
            public void visitOAuth2HttpAuthenticationType(OAuth2AuthenticationType oAuthHttpAuthenticationType) {
                OAuthHttpAuthenticationTypeHolder.setValue(oAuthHttpAuthenticationType);
            }
        });
        // The cast requires the loader to have built the authorization-code subtype; any other
        // OAuth2 grant class fails here with a ClassCastException.
        OAuth2AuthCodeAuthenticationType oAuthHttpAuthenticationType = (OAuth2AuthCodeAuthenticationType) OAuthHttpAuthenticationTypeHolder.getValue();
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getType(), Matchers.equalTo(HttpAuthenticationType.Type.oauth2));
        // The subtype is an Optional string compared with the string form of the matching
        // GrantType constant; get() throws if the Optional is empty.
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getSubType().get(), Matchers.equalTo(OAuth2AuthenticationType.GrantType.authorizationCode.toString()));
        // Refresh and token requests share one endpoint here, which differs from the authorize
        // endpoint checked two lines below.
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getRefreshUrl(), Matchers.equalTo("http://localhost/token"));
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getTokenUrl(), Matchers.equalTo("http://localhost/token"));
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getAuthorizationUrl(), Matchers.equalTo("http://localhost/authorize"));
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getPlacement(), Matchers.equalTo(OAuth2AuthenticationType.Placement.basicAuth));

        // Exactly one scope, "test", is expected, and the size check comes before get(0) so that
        // an empty list fails as an assertion.
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getScopes().size(), Matchers.equalTo(1));
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getScopes().get(0), Matchers.equalTo("test"));
    }

    /**
     * name selects the provider's reference, while hasRefresh and hasScopes choose between the
     * filled and the absent expectations for the refresh URL and the scopes.
     */
    private static void assertOAuth2ClientCredentialsConnection(ConnectionProviderModel connectionProviderModel, String name, boolean hasRefresh, boolean hasScopes) {
        MatcherAssert.assertThat(connectionProviderModel.getModelReference().isPresent(), Matchers.is(true));
        // With name "oauth2ClientCredentialsNoScopeNoRefresh", the expected reference is
        // test001::Connector::connector.connections."oauth2ClientCredentialsNoScopeNoRefresh".
        MatcherAssert.assertThat(connectionProviderModel.getModelReference().get(), Matchers.equalTo("test001::Connector::connector.connections.\"" + name + "\""));

        DWType inputType = connectionProviderModel.getInputType().getDataType();
        MatcherAssert.assertThat(inputType, IsInstanceOf.instanceOf(ObjectType.class));
        List<KeyValuePairType> properties = List.of(((ObjectType) inputType).getProperties());
        MatcherAssert.assertThat(properties, Matchers.contains(
                ObjectFieldMatcher.fieldLike("baseUri", StringType.class, true),
                ObjectFieldMatcher.fieldLike("accessToken", StringType.class, true)
        ));

        Holder<OAuth2AuthenticationType> OAuthHttpAuthenticationTypeHolder = new Holder<>();
        connectionProviderModel.getAuthenticationType().accept(new AuthenticationTypeVisitor() {
            @Override
            public void visitHttpAuthenticationType(HttpAuthenticationType httpAuthenticationType) {
                throw new IllegalStateException("Should not be a generic HttpAuthenticationType");
            }

            @Override
            public void visitOAuth2HttpAuthenticationType(OAuth2AuthenticationType oAuthHttpAuthenticationType) {
                OAuthHttpAuthenticationTypeHolder.setValue(oAuthHttpAuthenticationType);
            }
        });
        // The cast requires the client-credentials subtype for both providers that use this
        // helper.
        OAuth2ClientCredentialsAuthenticationType oAuthHttpAuthenticationType = (OAuth2ClientCredentialsAuthenticationType) OAuthHttpAuthenticationTypeHolder.getValue();
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getType(), Matchers.equalTo(HttpAuthenticationType.Type.oauth2));
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getSubType().get(), Matchers.equalTo(OAuth2AuthenticationType.GrantType.clientCredentials.toString()));
        // equalTo(null) matches only null, so with hasRefresh false even an empty string fails;
        // with true, the refresh URL must equal the token endpoint.
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getRefreshUrl(), Matchers.equalTo(hasRefresh ? "http://localhost/token" : null));
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getTokenUrl(), Matchers.equalTo("http://localhost/token"));
        // Client credentials expect body placement, whereas the other three grant helpers expect
        // basicAuth.
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getPlacement(), Matchers.equalTo(OAuth2AuthenticationType.Placement.body));

        if (hasScopes) {
            MatcherAssert.assertThat(oAuthHttpAuthenticationType.getScopes().size(), Matchers.equalTo(1));
            MatcherAssert.assertThat(oAuthHttpAuthenticationType.getScopes().get(0), Matchers.equalTo("test"));
        } else {
            // Absent scopes must be reported as null; an empty list would not match equalTo(null).
            MatcherAssert.assertThat(oAuthHttpAuthenticationType.getScopes(), Matchers.equalTo(null));
        }
    }

    /**
     * For the implicit grant, the refresh URL, the authorization URL, basicAuth placement and one
     * scope are asserted; the token URL is not asserted for this grant.
     */
    private static void assertOAuth2ImplicitConnection(ConnectionProviderModel connectionProviderModel) {
        MatcherAssert.assertThat(connectionProviderModel.getModelReference().isPresent(), Matchers.is(true));
        MatcherAssert.assertThat(connectionProviderModel.getModelReference().get(), Matchers.equalTo("test001::Connector::connector.connections.\"oauth2Implicit\""));

        DWType inputType = connectionProviderModel.getInputType().getDataType();
        MatcherAssert.assertThat(inputType, IsInstanceOf.instanceOf(ObjectType.class));
        List<KeyValuePairType> properties = List.of(((ObjectType) inputType).getProperties());
        MatcherAssert.assertThat(properties, Matchers.contains(
                ObjectFieldMatcher.fieldLike("baseUri", StringType.class, true),
                ObjectFieldMatcher.fieldLike("accessToken", StringType.class, true)
        ));

        // This uses the same capture pattern as the other OAuth2 helpers, and the generic callback
        // throws so that only OAuth2 dispatch passes.
        Holder<OAuth2AuthenticationType> OAuthHttpAuthenticationTypeHolder = new Holder<>();
        connectionProviderModel.getAuthenticationType().accept(new AuthenticationTypeVisitor() {
            @Override
            public void visitHttpAuthenticationType(HttpAuthenticationType httpAuthenticationType) {
                throw new IllegalStateException("Should not be a generic HttpAuthenticationType");
            }

            @Override
            public void visitOAuth2HttpAuthenticationType(OAuth2AuthenticationType oAuthHttpAuthenticationType) {
                OAuthHttpAuthenticationTypeHolder.setValue(oAuthHttpAuthenticationType);
            }
        });
        // The cast requires the implicit-grant subtype.
        OAuth2ImplicitAuthenticationType oAuthHttpAuthenticationType = (OAuth2ImplicitAuthenticationType) OAuthHttpAuthenticationTypeHolder.getValue();
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getType(), Matchers.equalTo(HttpAuthenticationType.Type.oauth2));
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getSubType().get(), Matchers.equalTo(OAuth2AuthenticationType.GrantType.implicit.toString()));
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getRefreshUrl(), Matchers.equalTo("http://localhost/token"));
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getAuthorizationUrl(), Matchers.equalTo("http://localhost/authorize"));
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getPlacement(), Matchers.equalTo(OAuth2AuthenticationType.Placement.basicAuth));

        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getScopes().size(), Matchers.equalTo(1));
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getScopes().get(0), Matchers.equalTo("test"));
    }

    /**
     * For the password grant, the refresh and token URLs are asserted but no authorization URL.
     */
    private static void assertOAuth2PasswordConnection(ConnectionProviderModel connectionProviderModel) {
        MatcherAssert.assertThat(connectionProviderModel.getModelReference().isPresent(), Matchers.is(true));
        MatcherAssert.assertThat(connectionProviderModel.getModelReference().get(), Matchers.equalTo("test001::Connector::connector.connections.\"oauth2Password\""));

        DWType inputType = connectionProviderModel.getInputType().getDataType();
        MatcherAssert.assertThat(inputType, IsInstanceOf.instanceOf(ObjectType.class));
        List<KeyValuePairType> properties = List.of(((ObjectType) inputType).getProperties());
        MatcherAssert.assertThat(properties, Matchers.contains(
                ObjectFieldMatcher.fieldLike("baseUri", StringType.class, true),
                ObjectFieldMatcher.fieldLike("accessToken", StringType.class, true)
        ));

        Holder<OAuth2AuthenticationType> OAuthHttpAuthenticationTypeHolder = new Holder<>();
        connectionProviderModel.getAuthenticationType().accept(new AuthenticationTypeVisitor() {
            @Override
            public void visitHttpAuthenticationType(HttpAuthenticationType httpAuthenticationType) {
                throw new IllegalStateException("Should not be a generic HttpAuthenticationType");
            }

            @Override
            public void visitOAuth2HttpAuthenticationType(OAuth2AuthenticationType oAuthHttpAuthenticationType) {
                OAuthHttpAuthenticationTypeHolder.setValue(oAuthHttpAuthenticationType);
            }
        });
        // The cast requires the password-grant subtype; the subtype string is then compared with
        // GrantType.password.
        OAuth2PasswordAuthenticationType oAuthHttpAuthenticationType = (OAuth2PasswordAuthenticationType) OAuthHttpAuthenticationTypeHolder.getValue();
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getType(), Matchers.equalTo(HttpAuthenticationType.Type.oauth2));
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getSubType().get(), Matchers.equalTo(OAuth2AuthenticationType.GrantType.password.toString()));
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getRefreshUrl(), Matchers.equalTo("http://localhost/token"));
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getTokenUrl(), Matchers.equalTo("http://localhost/token"));
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getPlacement(), Matchers.equalTo(OAuth2AuthenticationType.Placement.basicAuth));

        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getScopes().size(), Matchers.equalTo(1));
        MatcherAssert.assertThat(oAuthHttpAuthenticationType.getScopes().get(0), Matchers.equalTo("test"));
    }

    /**
     * Basic auth expects three string fields in the order baseUri, user, pass, a default value on
     * baseUri, and a generic HTTP authentication type of kind basic.
     */
    private static void assertBasicAuthConnection(ConnectionProviderModel connectionProviderModel) {
        MatcherAssert.assertThat(connectionProviderModel.getModelReference().isPresent(), Matchers.is(true));
        MatcherAssert.assertThat(connectionProviderModel.getModelReference().get(), Matchers.equalTo("test001::Connector::connector.connections.basicAuth"));

        DWType inputType = connectionProviderModel.getInputType().getDataType();
        MatcherAssert.assertThat(inputType, IsInstanceOf.instanceOf(ObjectType.class));
        List<KeyValuePairType> properties = List.of(((ObjectType) inputType).getProperties());
        MatcherAssert.assertThat(properties, Matchers.contains(
                ObjectFieldMatcher.fieldLike("baseUri", StringType.class, true),
                ObjectFieldMatcher.fieldLike("user", StringType.class, true),
                ObjectFieldMatcher.fieldLike("pass", StringType.class, true)
        ));
        MatcherAssert.assertThat(MetadataUtils.getDefaultValue(properties.get(0).getValue()).get(), Matchers.is("http://localhost"));

        Holder<HttpAuthenticationType> httpAuthenticationTypeHolder = new Holder<>();
        // The holder's setter serves directly as the visitor, so only the generic callback is
        // supplied; the basic type is read as a plain HttpAuthenticationType.
        connectionProviderModel.getAuthenticationType().accept(httpAuthenticationTypeHolder::setValue);
        HttpAuthenticationType httpAuthenticationType = httpAuthenticationTypeHolder.getValue();
        MatcherAssert.assertThat(httpAuthenticationType.getType(), Matchers.equalTo(HttpAuthenticationType.Type.basic));
        // The basic type carries no subtype, so the Optional must be empty.
        MatcherAssert.assertThat(httpAuthenticationType.getSubType().isEmpty(), Matchers.is(true));
    }

    /**
     * The accounts value provider expects number inputs offset and limit, a string provided value,
     * an object display-properties type, and an error output whose value is an HTTP response with
     * an untyped body.
     */
    public static void assertAccountsValueProvider(ValueProviderModel valueProvider, String expectedModelReference) {
        MatcherAssert.assertThat(valueProvider.getModelReference().isPresent(), Matchers.is(true));
        MatcherAssert.assertThat(valueProvider.getModelReference().get(), Matchers.equalTo(expectedModelReference));

        MatcherAssert.assertThat(valueProvider.getName(), Matchers.equalTo("accountsValueProvider"));

        // This input type is inspected as it comes, without resolving a reference first.
        DWType inputType = valueProvider.getInputType().getDataType();
        MatcherAssert.assertThat(inputType, IsInstanceOf.instanceOf(ObjectType.class));
        List<KeyValuePairType> properties = List.of(((ObjectType) inputType).getProperties());
        MatcherAssert.assertThat(properties,
                Matchers.contains(
                        ObjectFieldMatcher.fieldLike("offset", NumberType.class, true),
                        ObjectFieldMatcher.fieldLike("limit", NumberType.class, true)
                )
        );

        MatcherAssert.assertThat(valueProvider.getProvidedValueType().getDataType(), IsInstanceOf.instanceOf(StringType.class));

        // The error output is simplified before the cast, and the cast relies on the simplified
        // form being an object.
        ObjectType errorOutputType = (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(valueProvider.getErrorOutputType().getDataType());
        MatcherAssert.assertThat(errorOutputType, IsInstanceOf.instanceOf(ObjectType.class));

        List<KeyValuePairType> errorOutputProperties = List.of(errorOutputType.getProperties());
        // The error envelope holds success as a boolean before error as an object, in that order.
        MatcherAssert.assertThat(errorOutputProperties, Matchers.contains(
                ObjectFieldMatcher.fieldLike("success", BooleanType.class, true),
                ObjectFieldMatcher.fieldLike("error", ObjectType.class, true)
        ));

        // This step goes down one level: the result is the type of the error field, which in turn
        // holds a value field whose type is the HTTP response.
        errorOutputType = (ObjectType) TypeUtils.getProperty(errorOutputType, "error");
        // getFieldByName returns an Optional field, so orElseThrow fails with
        // NoSuchElementException when value is missing; the lambda is the check that
        // assertHttpResponseType applies to the body field, here requiring AnyType.
        TestUtils.assertHttpResponseType(
                (ObjectType) DWTypeUtils.getFieldByName(errorOutputType, "value").orElseThrow().getValue(),
                bodyField -> MatcherAssert.assertThat(bodyField.getValue(), IsInstanceOf.instanceOf(AnyType.class))
        );

        // Only the kind of the display-properties type is checked here, not its fields.
        MatcherAssert.assertThat(valueProvider.getDisplayPropertiesType().getDataType(), IsInstanceOf.instanceOf(ObjectType.class));

        // This provider is not paginated, while its paginated sibling must report true.
        MatcherAssert.assertThat(valueProvider.isPaginated(), Matchers.is(false));

    }

    /**
     * The users provider is checked for its name, a string provided value, and display properties
     * that reduce to a single email field.
     */
    public static void assertUsersValueProvider(ValueProviderModel valueProvider, String expectedModelReference) {
        MatcherAssert.assertThat(valueProvider.getModelReference().isPresent(), Matchers.is(true));
        MatcherAssert.assertThat(valueProvider.getModelReference().get(), Matchers.equalTo(expectedModelReference));
        MatcherAssert.assertThat(valueProvider.getName(), Matchers.equalTo("usersValueProvider"));
        MatcherAssert.assertThat(valueProvider.getProvidedValueType().getDataType(), IsInstanceOf.instanceOf(StringType.class));
        DWType displayPropertiesType = valueProvider.getDisplayPropertiesType().getDataType();
        MatcherAssert.assertThat(displayPropertiesType, IsInstanceOf.instanceOf(ObjectType.class));
        // The display type, already asserted to be an object, is still passed through
        // resolveReferenceType before its fields are read.
        MatcherAssert.assertThat(
                List.of(((ObjectType) TypeUtils.resolveReferenceType(displayPropertiesType)).getProperties()),
                Matchers.contains(
                        ObjectFieldMatcher.fieldLike("email", StringType.class, true)
                )
        );
    }

    /**
     * The metadata provider's input is a reference that resolves to an object holding objectType;
     * its error value holds only errorMessage and is not checked as an HTTP response.
     */
    public static void assertMetadataProvider(MetadataProviderModel metadataProviderModel, String expectedModelReference) {
        MatcherAssert.assertThat(metadataProviderModel.getModelReference().isPresent(), Matchers.is(true));
        MatcherAssert.assertThat(metadataProviderModel.getModelReference().get(), Matchers.equalTo(expectedModelReference));
        MatcherAssert.assertThat(metadataProviderModel.getName(), Matchers.equalTo("metadataProvider"));
        DWType inputType = metadataProviderModel.getInputType().getDataType();
        // Unlike the value providers, this input must be a SimpleReferenceType, so its fields can
        // only be read after it is resolved.
        MatcherAssert.assertThat(inputType, IsInstanceOf.instanceOf(SimpleReferenceType.class));
        MatcherAssert.assertThat(
                List.of(((ObjectType) TypeUtils.resolveReferenceType(inputType)).getProperties()),
                Matchers.contains(
                        ObjectFieldMatcher.fieldLike("objectType", StringType.class, true)
                )
        );

        // The error path applies the helpers in the other order: the error field is found on the
        // simplified envelope first, and getProperty then reads value from that field's type.
        KeyValuePairType errorValue = DWTypeUtils.getFieldByName((ObjectType) WeaveTypeSimplifier.simplifyWeaveType(metadataProviderModel.getErrorOutputType().getDataType()), "error").orElseThrow();
        ObjectType error = (ObjectType) TypeUtils.getProperty((ObjectType) errorValue.getValue(), "value");
        MatcherAssert.assertThat(
                List.of(error.getProperties()),
                Matchers.contains(
                        ObjectFieldMatcher.fieldLike("errorMessage", StringType.class, true)
                )
        );
    }

    /**
     * The paginated accounts provider repeats the plain one's offset and limit inputs and string
     * provided value, but isPaginated must be true and the display-properties type is not checked.
     */
    private void assertAccountsPaginatedValueProvider(ValueProviderModel valueProvider, String expectedModelReference) {
        MatcherAssert.assertThat(valueProvider.getModelReference().isPresent(), Matchers.is(true));
        MatcherAssert.assertThat(valueProvider.getModelReference().get(), Matchers.equalTo(expectedModelReference));
        MatcherAssert.assertThat(valueProvider.getName(), Matchers.equalTo("accountsPaginatedValueProvider"));
        DWType inputType = valueProvider.getInputType().getDataType();
        MatcherAssert.assertThat(inputType, IsInstanceOf.instanceOf(ObjectType.class));
        MatcherAssert.assertThat(
                List.of(((ObjectType) inputType).getProperties()),
                Matchers.contains(
                        ObjectFieldMatcher.fieldLike("offset", NumberType.class, true),
                        ObjectFieldMatcher.fieldLike("limit", NumberType.class, true)
                )
        );
        MatcherAssert.assertThat(valueProvider.getProvidedValueType().getDataType(), IsInstanceOf.instanceOf(StringType.class));

        // For example, the path runs from the simplified error output to field error, then to its
        // type's property value, and ends at the object that assertHttpResponseType receives.
        KeyValuePairType errorValue = DWTypeUtils.getFieldByName((ObjectType) WeaveTypeSimplifier.simplifyWeaveType(valueProvider.getErrorOutputType().getDataType()), "error").orElseThrow();
        ObjectType error = (ObjectType) TypeUtils.getProperty((ObjectType) errorValue.getValue(), "value");
        TestUtils.assertHttpResponseType(
                error,
                bodyField -> MatcherAssert.assertThat(bodyField.getValue(), IsInstanceOf.instanceOf(AnyType.class))
        );
        MatcherAssert.assertThat(valueProvider.isPaginated(), Matchers.is(true));
    }

    /**
     * The trigger checks cover the display name, an input resolved to one since field, an output
     * resolved to a four-field user record, and the full error object.
     */
    public static void assertGetUsersTrigger(TriggerModel triggerModel, String expectedModelReference) {
        MatcherAssert.assertThat(triggerModel.getModelReference().isPresent(), Matchers.is(true));
        MatcherAssert.assertThat(triggerModel.getModelReference().get(), Matchers.equalTo(expectedModelReference));
        MatcherAssert.assertThat(triggerModel.getName(), Matchers.equalTo("getUsersTrigger"));
        MatcherAssert.assertThat(triggerModel.getDisplayName(), Matchers.equalTo("Get Users Trigger"));

        // Input and output types may arrive as references, so both are resolved before any
        // ObjectType cast.
        DWType inputType = TypeUtils.resolveReferenceType(triggerModel.getInputType().getDataType());
        MatcherAssert.assertThat(inputType, IsInstanceOf.instanceOf(ObjectType.class));
        MatcherAssert.assertThat(
                List.of(((ObjectType) inputType).getProperties()),
                Matchers.contains(
                        ObjectFieldMatcher.fieldLike("since", NumberType.class, true)
                )
        );

        DWType outputType = TypeUtils.resolveReferenceType(triggerModel.getOutputType().getDataType());
        MatcherAssert.assertThat(outputType, IsInstanceOf.instanceOf(ObjectType.class));
        // created_at is a number here, whereas the getAccounts item type has a camel-case
        // createdAt that is a string.
        MatcherAssert.assertThat(
                List.of(((ObjectType) outputType).getProperties()),
                Matchers.contains(
                        ObjectFieldMatcher.fieldLike("id", StringType.class, true),
                        ObjectFieldMatcher.fieldLike("name", StringType.class, true),
                        ObjectFieldMatcher.fieldLike("email", StringType.class, true),
                        ObjectFieldMatcher.fieldLike("created_at", NumberType.class, true)
                )
        );

        // After simplification and the step into error, the object must hold exactly categories as
        // an array, description as a union, kind as a string and value as an object, in that
        // order.
        DWType errorOutputType = WeaveTypeSimplifier.simplifyWeaveType(triggerModel.getErrorOutputType().getDataType());
        MatcherAssert.assertThat(errorOutputType, IsInstanceOf.instanceOf(ObjectType.class));
        errorOutputType = TypeUtils.getProperty((ObjectType) errorOutputType, "error");
        MatcherAssert.assertThat(
                List.of(((ObjectType) errorOutputType).getProperties()),
                Matchers.contains(
                        ObjectFieldMatcher.fieldLike("categories", ArrayType.class, true),
                        ObjectFieldMatcher.fieldLike("description", UnionType.class, true),
                        ObjectFieldMatcher.fieldLike("kind", StringType.class, true),
                        ObjectFieldMatcher.fieldLike("value", ObjectType.class, true)
                )
        );
        // The error's value field is read as an object and checked as an HTTP response whose body
        // is AnyType.
        ObjectType errorOutputTypeValue = (ObjectType) DWTypeUtils.getFieldByName((ObjectType) errorOutputType, "value").orElseThrow().getValue();
        TestUtils.assertHttpResponseType(errorOutputTypeValue, bodyField -> MatcherAssert.assertThat(bodyField.getValue(), IsInstanceOf.instanceOf(AnyType.class)));
    }

    /**
     * The paginated trigger shares the display name "Get Users Trigger" with the plain trigger and
     * differs only in name and reference; its input is checked by property count instead of by
     * field names.
     */
    public static void assertGetUsersPaginatedTrigger(TriggerModel triggerModel, String expectedModelReference) {
        MatcherAssert.assertThat(triggerModel.getModelReference().isPresent(), Matchers.is(true));
        MatcherAssert.assertThat(triggerModel.getModelReference().get(), Matchers.equalTo(expectedModelReference));
        MatcherAssert.assertThat(triggerModel.getName(), Matchers.equalTo("getUsersTriggerPaginated"));
        MatcherAssert.assertThat(triggerModel.getDisplayName(), Matchers.equalTo("Get Users Trigger"));

        DWType inputType = TypeUtils.resolveReferenceType(triggerModel.getInputType().getDataType());
        MatcherAssert.assertThat(inputType, IsInstanceOf.instanceOf(ObjectType.class));
        // The count comes from the raw array length, so a single property of any name or type
        // passes.
        MatcherAssert.assertThat(((ObjectType) inputType).getProperties().length, Matchers.is(1));

        DWType outputType = TypeUtils.resolveReferenceType(triggerModel.getOutputType().getDataType());
        MatcherAssert.assertThat(outputType, IsInstanceOf.instanceOf(ObjectType.class));
        MatcherAssert.assertThat(
                List.of(((ObjectType) outputType).getProperties()),
                Matchers.contains(
                        ObjectFieldMatcher.fieldLike("id", StringType.class, true),
                        ObjectFieldMatcher.fieldLike("name", StringType.class, true),
                        ObjectFieldMatcher.fieldLike("email", StringType.class, true),
                        ObjectFieldMatcher.fieldLike("created_at", NumberType.class, true)
                )
        );

        // The error layout must match the plain trigger's field for field.
        DWType errorOutputType = WeaveTypeSimplifier.simplifyWeaveType(triggerModel.getErrorOutputType().getDataType());
        MatcherAssert.assertThat(errorOutputType, IsInstanceOf.instanceOf(ObjectType.class));
        errorOutputType = TypeUtils.getProperty((ObjectType) errorOutputType, "error");
        MatcherAssert.assertThat(
                List.of(((ObjectType) errorOutputType).getProperties()),
                Matchers.contains(
                        ObjectFieldMatcher.fieldLike("categories", ArrayType.class, true),
                        ObjectFieldMatcher.fieldLike("description", UnionType.class, true),
                        ObjectFieldMatcher.fieldLike("kind", StringType.class, true),
                        ObjectFieldMatcher.fieldLike("value", ObjectType.class, true)
                )
        );
        ObjectType errorOutputTypeValue = (ObjectType) DWTypeUtils.getFieldByName((ObjectType) errorOutputType, "value").orElseThrow().getValue();
        TestUtils.assertHttpResponseType(errorOutputTypeValue, bodyField -> MatcherAssert.assertThat(bodyField.getValue(), IsInstanceOf.instanceOf(AnyType.class)));
    }


    /**
     * updateAccountById expects inputs accountId and a referenced account, an HTTP-response output
     * whose body holds id, name and email, and an error object whose four fields may appear in any
     * order.
     */
    public static void assertUpdateAccountByIdOperation(OperationModel operationModel, String expectedModelReference) {
        MatcherAssert.assertThat(operationModel.getModelReference().isPresent(), Matchers.is(true));
        MatcherAssert.assertThat(operationModel.getModelReference().get(), Matchers.equalTo(expectedModelReference));
        MatcherAssert.assertThat(operationModel.getName(), Matchers.equalTo("updateAccountById"));
        MatcherAssert.assertThat(operationModel.getDisplayName(), Matchers.equalTo("Update Account by Id"));
        // Instructions are set for this operation, while getMessages expects them to be null.
        MatcherAssert.assertThat(operationModel.getInstructions(), Matchers.equalTo("Update an account by its ID"));
        ObjectType inputType = (ObjectType) operationModel.getInputType().getDataType();
        MatcherAssert.assertThat(inputType, IsInstanceOf.instanceOf(ObjectType.class));
        // account stays a SimpleReferenceType inside the input object and is not resolved here.
        MatcherAssert.assertThat(
                List.of(inputType.getProperties()),
                Matchers.contains(
                        ObjectFieldMatcher.fieldLike("accountId", StringType.class, true),
                        ObjectFieldMatcher.fieldLike("account", SimpleReferenceType.class, true)
                )
        );
        // The output is resolved from a reference before its HTTP-response shape is checked.
        DWType outputType = TypeUtils.resolveReferenceType(operationModel.getOutputType().getDataType());
        MatcherAssert.assertThat(outputType, IsInstanceOf.instanceOf(ObjectType.class));
        // The lambda requires the body field's value to be an object holding exactly id, name and
        // email, in order.
        TestUtils.assertHttpResponseType(
                (ObjectType) outputType,
                bodyField -> MatcherAssert.assertThat(
                        List.of(((ObjectType) bodyField.getValue()).getProperties()),
                        Matchers.contains(
                                ObjectFieldMatcher.fieldLike("id", StringType.class, true),
                                ObjectFieldMatcher.fieldLike("name", StringType.class, true),
                                ObjectFieldMatcher.fieldLike("email", StringType.class, true)
                        )
                )
        );

        ObjectType errorOutputType = (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(operationModel.getErrorOutputType().getDataType());
        MatcherAssert.assertThat(errorOutputType, IsInstanceOf.instanceOf(ObjectType.class));
        errorOutputType = (ObjectType) TypeUtils.getProperty(errorOutputType, "error");
        // containsInAnyOrder still needs exactly four matching fields but not their order; here
        // categories and kind are unions, unlike the array and string types the other operations
        // expect.
        MatcherAssert.assertThat(
                List.of(errorOutputType.getProperties()),
                Matchers.containsInAnyOrder(
                        ObjectFieldMatcher.fieldLike("categories", UnionType.class, true),
                        ObjectFieldMatcher.fieldLike("description", UnionType.class, true),
                        ObjectFieldMatcher.fieldLike("kind", UnionType.class, true),
                        ObjectFieldMatcher.fieldLike("value", ObjectType.class, true)
                )
        );

        ObjectType errorOutputTypeValue = (ObjectType) DWTypeUtils.getFieldByName(errorOutputType, "value").orElseThrow().getValue();
        TestUtils.assertHttpResponseType(errorOutputTypeValue, bodyField -> MatcherAssert.assertThat(bodyField.getValue(), IsInstanceOf.instanceOf(AnyType.class)));

        MatcherAssert.assertThat(operationModel.isPaginated(), Matchers.is(false));
    }

    /**
     * getAccounts expects offset and limit inputs, an array output of account records, the
     * standard error object, and pagination switched on.
     */
    public static void assertGetAccountsOperation(OperationModel operationModel, String expectedModelReference) {
        MatcherAssert.assertThat(operationModel.getModelReference().isPresent(), Matchers.is(true));
        MatcherAssert.assertThat(operationModel.getModelReference().get(), Matchers.equalTo(expectedModelReference));
        MatcherAssert.assertThat(operationModel.getName(), Matchers.equalTo("getAccounts"));
        MatcherAssert.assertThat(operationModel.getDisplayName(), Matchers.equalTo("Get Accounts"));
        ObjectType inputType = (ObjectType) operationModel.getInputType().getDataType();
        MatcherAssert.assertThat(inputType, IsInstanceOf.instanceOf(ObjectType.class));
        MatcherAssert.assertThat(
                List.of(inputType.getProperties()),
                Matchers.contains(
                        ObjectFieldMatcher.fieldLike("offset", NumberType.class, true),
                        ObjectFieldMatcher.fieldLike("limit", NumberType.class, true)
                )
        );

        // The output is used unresolved and must itself be an ArrayType; its item type is examined
        // at the end of the method.
        DWType outputType = operationModel.getOutputType().getDataType();
        MatcherAssert.assertThat(outputType, IsInstanceOf.instanceOf(ArrayType.class));

        ObjectType errorOutputType = (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(operationModel.getErrorOutputType().getDataType());
        MatcherAssert.assertThat(errorOutputType, IsInstanceOf.instanceOf(ObjectType.class));
        errorOutputType = (ObjectType) TypeUtils.getProperty(errorOutputType, "error");
        MatcherAssert.assertThat(
                List.of(errorOutputType.getProperties()),
                Matchers.contains(
                        ObjectFieldMatcher.fieldLike("categories", ArrayType.class, true),
                        ObjectFieldMatcher.fieldLike("description", UnionType.class, true),
                        ObjectFieldMatcher.fieldLike("kind", StringType.class, true),
                        ObjectFieldMatcher.fieldLike("value", ObjectType.class, true)
                )
        );
        // The value field's object must have the HTTP-response shape with an AnyType body.
        TestUtils.assertHttpResponseType((ObjectType) DWTypeUtils.getFieldByName(errorOutputType, "value").orElseThrow().getValue(),
                bodyField -> MatcherAssert.assertThat(
                        bodyField.getValue(),
                        IsInstanceOf.instanceOf(AnyType.class)
                )
        );

        // The item type is first resolved from a reference and then simplified, and only the
        // simplified result is checked as an object.
        DWType itemType = WeaveTypeSimplifier.simplifyWeaveType(TypeUtils.resolveReferenceType(((ArrayType) outputType).arrayOf()));
        MatcherAssert.assertThat(itemType, IsInstanceOf.instanceOf(ObjectType.class));
        MatcherAssert.assertThat(operationModel.isPaginated(), Matchers.equalTo(true));
        // Seven fields in any order are expected; the third argument to fieldLike is true for id,
        // name and email and false for createdAt, price, priority and role.
        MatcherAssert.assertThat(
                List.of(((ObjectType) itemType).getProperties()),
                Matchers.containsInAnyOrder(
                        ObjectFieldMatcher.fieldLike("id", StringType.class, true),
                        ObjectFieldMatcher.fieldLike("name", StringType.class, true),
                        ObjectFieldMatcher.fieldLike("email", StringType.class, true),
                        ObjectFieldMatcher.fieldLike("createdAt", StringType.class, false),
                        ObjectFieldMatcher.fieldLike("price", NumberType.class, false),
                        ObjectFieldMatcher.fieldLike("priority", UnionType.class, false),
                        ObjectFieldMatcher.fieldLike("role", UnionType.class, false)
                )
        );
    }

    /**
     * getMessages expects no instructions, a null input type, an HTTP-response output whose body
     * holds a messages array, and no pagination.
     */
    public static void assertGetMessagesOperation(OperationModel operationModel, String expectedModelReference) {
        MatcherAssert.assertThat(operationModel.getModelReference().isPresent(), Matchers.is(true));
        MatcherAssert.assertThat(operationModel.getModelReference().get(), Matchers.equalTo(expectedModelReference));
        MatcherAssert.assertThat(operationModel.getName(), Matchers.equalTo("getMessages"));
        MatcherAssert.assertThat(operationModel.getDisplayName(), Matchers.equalTo("Get Messages"));
        Assertions.assertNull(operationModel.getInstructions());
        DWType inputType = operationModel.getInputType().getDataType();
        // The input must be the NullType itself, not an object without fields.
        MatcherAssert.assertThat(inputType, IsInstanceOf.instanceOf(NullType.class));

        DWType outputType = TypeUtils.resolveReferenceType(operationModel.getOutputType().getDataType());
        MatcherAssert.assertThat(outputType, IsInstanceOf.instanceOf(ObjectType.class));
        // The body must hold exactly one field, messages, of array type; its element type is not
        // examined.
        TestUtils.assertHttpResponseType(
                (ObjectType) outputType,
                bodyField -> MatcherAssert.assertThat(
                        List.of(((ObjectType) bodyField.getValue()).getProperties()),
                        Matchers.contains(
                                ObjectFieldMatcher.fieldLike("messages", ArrayType.class, true)
                        )
                )
        );

        // The error object is checked with the same ordered layout as the triggers and
        // getAccounts.
        ObjectType errorOutputType = (ObjectType) WeaveTypeSimplifier.simplifyWeaveType(operationModel.getErrorOutputType().getDataType());
        MatcherAssert.assertThat(errorOutputType, IsInstanceOf.instanceOf(ObjectType.class));
        errorOutputType = (ObjectType) TypeUtils.getProperty(errorOutputType, "error");
        MatcherAssert.assertThat(
                List.of(errorOutputType.getProperties()),
                Matchers.contains(
                        ObjectFieldMatcher.fieldLike("categories", ArrayType.class, true),
                        ObjectFieldMatcher.fieldLike("description", UnionType.class, true),
                        ObjectFieldMatcher.fieldLike("kind", StringType.class, true),
                        ObjectFieldMatcher.fieldLike("value", ObjectType.class, true)
                )
        );
        TestUtils.assertHttpResponseType(
                (ObjectType) DWTypeUtils.getFieldByName(errorOutputType, "value").orElseThrow().getValue(),
                bodyField -> MatcherAssert.assertThat(
                        bodyField.getValue(),
                        IsInstanceOf.instanceOf(AnyType.class)
                )
        );

        // Pagination is false here, unlike getAccounts.
        MatcherAssert.assertThat(operationModel.isPaginated(), Matchers.equalTo(false));
    }

    /**
     * testFailures is checked for its identity fields and for four error definitions, all of kind
     * unchecked, each with one category, in a fixed order.
     */
    private void assertTestFailuresOperation(OperationModel operationModel, String expectedModelReference) {
        // assertDoesNotThrow runs orElseThrow and returns its value, so an absent reference is
        // reported as an assertion failure and a present one comes back as a String.
        String modelReference = Assertions.assertDoesNotThrow(() -> operationModel.getModelReference().orElseThrow());
        MatcherAssert.assertThat(modelReference, Matchers.equalTo(expectedModelReference));
        MatcherAssert.assertThat(operationModel.getName(), Matchers.equalTo("testFailures"));
        MatcherAssert.assertThat(operationModel.getDisplayName(), Matchers.equalTo("Tests failures"));
        MatcherAssert.assertThat(operationModel.isPaginated(), Matchers.equalTo(false));
        List<ErrorModel> errorDefinitions = operationModel.getErrorDefinitions();
        // The size check guards the get(0) to get(3) calls below.
        MatcherAssert.assertThat(errorDefinitions, IsCollectionWithSize.hasSize(4));
        // Every definition shares the kind "__UNCHECKED", so the definitions differ only in their
        // category.
        MatcherAssert.assertThat(errorDefinitions.get(0).getKind(), Matchers.equalTo("__UNCHECKED"));
        MatcherAssert.assertThat(errorDefinitions.get(1).getKind(), Matchers.equalTo("__UNCHECKED"));
        MatcherAssert.assertThat(errorDefinitions.get(2).getKind(), Matchers.equalTo("__UNCHECKED"));
        MatcherAssert.assertThat(errorDefinitions.get(3).getKind(), Matchers.equalTo("__UNCHECKED"));
        // equalTo against List.of compares elements through List.equals, so any list holding
        // exactly that one category matches; by index, the categories run __UNEXPECTED,
        // __HTTP_DEFAULT, __HTTP_4XX, __HTTP_5XX.
        MatcherAssert.assertThat(errorDefinitions.get(0).getCategories(), Matchers.equalTo(List.of("__UNEXPECTED")));
        MatcherAssert.assertThat(errorDefinitions.get(1).getCategories(), Matchers.equalTo(List.of("__HTTP_DEFAULT")));
        MatcherAssert.assertThat(errorDefinitions.get(2).getCategories(), Matchers.equalTo(List.of("__HTTP_4XX")));
        MatcherAssert.assertThat(errorDefinitions.get(3).getCategories(), Matchers.equalTo(List.of("__HTTP_5XX")));
    }
}
