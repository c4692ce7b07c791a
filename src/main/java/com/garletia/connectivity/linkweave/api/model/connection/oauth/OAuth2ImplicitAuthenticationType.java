/*
 * Models the OAuth2 implicit grant, adding a required authorization URL to the refresh URL and
 * scopes from OAuth2AuthenticationType; the subtype is always "implicit" and no token URL is kept.
 */
package com.garletia.connectivity.linkweave.api.model.connection.oauth;

import java.util.List;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

public class OAuth2ImplicitAuthenticationType extends OAuth2AuthenticationType {

  private final String authorizationUrl;

  public OAuth2ImplicitAuthenticationType(@Nullable String refreshUrl, List<String> scopes, String authorizationUrl) {
    super(GrantType.implicit, refreshUrl, scopes);
    // A null authorization URL throws NullPointerException naming the parameter, after the
    // superclass has been set up.
    this.authorizationUrl =
        Objects.requireNonNull(authorizationUrl, "'authorizationUrl' cannot be null");
  }

  public String getAuthorizationUrl() {
    return this.authorizationUrl;
  }

  @Override
  public String toString() {
    return "OAuth2AuthenticationType{" +
        "  subType='" + this.getSubType() + '\'' +
        ", authorizationUrl='" + authorizationUrl + '\'' +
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
    // super.equals compares HTTP type and subtype, which match for any two instances of this
    // class, so equality turns on the authorization URL, refresh URL and scopes.
    if (!super.equals(o)) {
      return false;
    }
    OAuth2ImplicitAuthenticationType that = (OAuth2ImplicitAuthenticationType) o;
    return Objects.equals(authorizationUrl, that.authorizationUrl) && Objects.equals(
                                                                                     this.getRefreshUrl(),
                                                                                     that.getRefreshUrl())
        && Objects.equals(this.getScopes(), that.getScopes());
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, so equal instances share a hash.
    return Objects.hash(super.hashCode(), authorizationUrl, this.getRefreshUrl(), this.getScopes());
  }
}
