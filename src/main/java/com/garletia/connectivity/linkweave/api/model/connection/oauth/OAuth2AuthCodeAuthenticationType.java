/*
 * Models the OAuth2 authorization-code grant, which adds a required authorization URL and token
 * URL to the refresh URL and scopes held by OAuth2AuthenticationType. The constructor fixes the
 * grant type, so the subtype reads "authorizationCode", and equality and hashing cover every
 * field.
 */
package com.garletia.connectivity.linkweave.api.model.connection.oauth;

import java.util.List;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

public class OAuth2AuthCodeAuthenticationType extends OAuth2AuthenticationType {

  private final String authorizationUrl;
  private final String tokenUrl;

  public OAuth2AuthCodeAuthenticationType(@Nullable String refreshUrl, List<String> scopes, String authorizationUrl,
                                          String tokenUrl) {
    super(GrantType.authorizationCode, refreshUrl, scopes);
    // Both URLs are checked after the superclass constructor has run, and a null one throws
    // NullPointerException naming the parameter.
    this.authorizationUrl =
        Objects.requireNonNull(authorizationUrl, "'authorizationUrl' cannot be null");
    this.tokenUrl = Objects.requireNonNull(tokenUrl, "'tokenUrl' cannot be null");
  }

  public String getAuthorizationUrl() {
    return this.authorizationUrl;
  }

  public String getTokenUrl() {
    return this.tokenUrl;
  }

  @Override
  public String toString() {
    return "OAuth2AuthenticationType{" +
        "  subType='" + this.getSubType() + '\'' +
        ", authorizationUrl='" + authorizationUrl + '\'' +
        ", tokenUrl='" + tokenUrl + '\'' +
        ", refreshUrl='" + this.getRefreshUrl() + '\'' +
        ", scopes=" + this.getScopes() +
        '}';
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // super.equals resolves to HttpAuthenticationType and compares type and subtype; the getClass
    // check above already excludes the other grant classes, so the checks below compare the two
    // URLs, the refresh URL and the scope lists.
    if (!super.equals(o)) {
      return false;
    }
    OAuth2AuthCodeAuthenticationType that = (OAuth2AuthCodeAuthenticationType) o;
    return Objects.equals(authorizationUrl, that.authorizationUrl) && Objects.equals(
                                                                                     tokenUrl,
                                                                                     that.tokenUrl)
        && Objects.equals(this.getRefreshUrl(), that.getRefreshUrl())
        && Objects.equals(this.getScopes(), that.getScopes());
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, so equal instances share a hash.
    return Objects.hash(super.hashCode(), authorizationUrl, tokenUrl, this.getRefreshUrl(),
                        this.getScopes());
  }
}
