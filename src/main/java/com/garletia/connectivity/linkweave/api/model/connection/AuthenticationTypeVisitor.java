package com.garletia.connectivity.linkweave.api.model.connection;

import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2AuthenticationType;

/**
 * Visits the kinds of {@link AuthenticationType}. OAuth2 and API key authentication are HTTP
 * authentication too, so by default they are visited as such and a visitor that needs no
 * distinction implements only {@link #visitHttpAuthenticationType}.
 */
public interface AuthenticationTypeVisitor {

  void visitHttpAuthenticationType(HttpAuthenticationType httpAuthenticationType);

  default void visitOAuth2HttpAuthenticationType(OAuth2AuthenticationType oAuth2AuthenticationType) {
    visitHttpAuthenticationType(oAuth2AuthenticationType);
  }

  default void visitApiKeyHttpAuthenticationType(ApiKeyHttpAuthenticationType apiKeyHttpAuthenticationType) {
    visitHttpAuthenticationType(apiKeyHttpAuthenticationType);
  }
}
