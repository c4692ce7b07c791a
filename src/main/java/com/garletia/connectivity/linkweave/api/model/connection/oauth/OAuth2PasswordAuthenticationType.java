/*
 * Models the OAuth2 password grant, adding a required token URL to the refresh URL and scopes from
 * OAuth2AuthenticationType; the subtype is always "password".
 */
package com.garletia.connectivity.linkweave.api.model.connection.oauth;

import java.util.List;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

public class OAuth2PasswordAuthenticationType extends OAuth2AuthenticationType {

  private final String tokenUrl;

  public OAuth2PasswordAuthenticationType(@Nullable String refreshUrl, List<String> scopes, String tokenUrl) {
    super(GrantType.password, refreshUrl, scopes);
    // A null token URL throws NullPointerException naming the parameter.
    this.tokenUrl = Objects.requireNonNull(tokenUrl, "'tokenUrl' cannot be null");
  }

  public String getTokenUrl() {
    return this.tokenUrl;
  }

  @Override
  public String toString() {
    return "OAuth2AuthenticationType{" +
        "  subType='" + this.getSubType() + '\'' +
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
    // super.equals compares HTTP type and subtype, which match for any two instances of this
    // class, so equality turns on the token URL, refresh URL and scopes.
    if (!super.equals(o)) {
      return false;
    }
    OAuth2PasswordAuthenticationType that = (OAuth2PasswordAuthenticationType) o;
    return Objects.equals(tokenUrl, that.tokenUrl) && Objects.equals(
                                                                     this.getRefreshUrl(),
                                                                     that.getRefreshUrl())
        && Objects.equals(this.getScopes(), that.getScopes());
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, so equal instances share a hash.
    return Objects.hash(super.hashCode(), tokenUrl, this.getRefreshUrl(), this.getScopes());
  }
}
