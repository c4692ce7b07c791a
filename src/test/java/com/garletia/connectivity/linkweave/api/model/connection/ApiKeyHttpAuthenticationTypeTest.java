/*
 * Builds an apiKey authentication type from an attributes map through
 * HttpAuthenticationType.Type.fromString, then visits it twice. A visitor that overrides both
 * methods must get the api-key method, with the same instance and its in and name values. A
 * visitor given as a method reference must still receive it through the HTTP method.
 */
package com.garletia.connectivity.linkweave.api.model.connection;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.instanceOf;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.sameInstance;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class ApiKeyHttpAuthenticationTypeTest {

  /**
   * The in and name settings are nested under an attributes key.
   */
  private final AuthenticationType apiKey = HttpAuthenticationType.Type.fromString("apiKey")
      .createHttpAuthenticationType(Map.of("attributes", Map.of("in", "header", "name", "X-API-KEY")));

  @Test
  void isReadFromTheAttributesAndVisitedAsApiKey() {
    AtomicReference<ApiKeyHttpAuthenticationType> visited = new AtomicReference<>();
    apiKey.accept(new AuthenticationTypeVisitor() {

      @Override
      public void visitHttpAuthenticationType(HttpAuthenticationType httpAuthenticationType) {}

      @Override
      public void visitApiKeyHttpAuthenticationType(ApiKeyHttpAuthenticationType apiKeyHttpAuthenticationType) {
        visited.set(apiKeyHttpAuthenticationType);
      }
    });

    assertThat(visited.get(), is(sameInstance(apiKey)));
    // The text header is read as the In.header constant.
    assertThat(visited.get().getIn(), is(ApiKeyHttpAuthenticationType.In.header));
    assertThat(visited.get().getName(), is("X-API-KEY"));
  }

  @Test
  void isVisitedAsHttpAuthenticationByDefault() {
    AtomicReference<HttpAuthenticationType> visited = new AtomicReference<>();
    // A method reference works as the visitor, so visitHttpAuthenticationType is its only abstract
    // method; the api-key visit falls back to it and passes the api-key object.
    apiKey.accept(visited::set);

    assertThat(visited.get(), instanceOf(ApiKeyHttpAuthenticationType.class));
  }
}
