/*
 * Base for OAuth2 schemes: fixes the HTTP type to oauth2, uses the grant type's name as the
 * subtype, and holds the optional refresh URL and the scope list that every grant carries. create
 * reads a settings map and picks one of four grant-specific subclasses; accept routes visitors to
 * their OAuth2 method instead of the plain HTTP one.
 */
package com.garletia.connectivity.linkweave.api.model.connection.oauth;

import com.garletia.connectivity.linkweave.api.model.connection.AuthenticationTypeVisitor;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;

import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;

public class OAuth2AuthenticationType extends HttpAuthenticationType {

  private final @Nullable String refreshUrl;
  private final List<String> scopes;

  protected OAuth2AuthenticationType(GrantType grantType, @Nullable String refreshUrl, List<String> scopes) {
    // String.valueOf on an enum constant without its own toString gives the constant name, so
    // password becomes the subtype "password".
    super(Type.oauth2, String.valueOf(grantType));
    this.refreshUrl = refreshUrl;
    this.scopes = scopes;
  }

  public @Nullable String getRefreshUrl() {
    return this.refreshUrl;
  }

  public List<String> getScopes() {
    return this.scopes;
  }

  public enum GrantType {
    authorizationCode,
    clientCredentials,
    implicit,
    password;

    /**
     * Case-sensitive match on the constant names. create(...) uses valueOf instead, which accepts
     * the same names.
     */
    public static GrantType fromString(String value) {
      GrantType result;
      switch (value) {
        case "authorizationCode":
          result = GrantType.authorizationCode;
          break;
        case "clientCredentials":
          result = GrantType.clientCredentials;
          break;
        case "implicit":
          result = GrantType.implicit;
          break;
        case "password":
          result = GrantType.password;
          break;
        default:
          throw new IllegalArgumentException("Unsupported GrantType: " + value);
      }
      return result;
    }
  }

  public static OAuth2AuthenticationType create(Map<?, ?> attributes) {
    // "grantType" must name a GrantType constant exactly; a missing or unknown value throws from
    // valueOf.
    final GrantType grantType = GrantType.valueOf((String) attributes.get("grantType"));
    final String refreshUrl = (String) attributes.get("refreshUrl");
    final List<String> scopes = (List<String>) attributes.get("scopes");
    final String authorizationUrl = (String) attributes.get("authorizationUrl");
    final String tokenUrl = (String) attributes.get("tokenUrl");
    final OAuth2AuthenticationType type;
    // Only the URLs the chosen grant uses are required: for example grantType "implicit" needs
    // "authorizationUrl", whose absence throws NullPointerException from that subclass
    // constructor, while an unused "tokenUrl" is ignored.
    switch (grantType) {
      case authorizationCode:
        type = new OAuth2AuthCodeAuthenticationType(refreshUrl, scopes, authorizationUrl, tokenUrl);
        break;
      case password:
        type = new OAuth2PasswordAuthenticationType(refreshUrl, scopes, tokenUrl);
        break;
      case clientCredentials:
        type = new OAuth2ClientCredentialsAuthenticationType(refreshUrl, scopes, tokenUrl);
        break;
      case implicit:
        type = new OAuth2ImplicitAuthenticationType(refreshUrl, scopes, authorizationUrl);
        break;
      default:
        // Reached only if GrantType gains a constant that the cases above do not handle.
        throw new IncompatibleClassChangeError();
    }
    return type;
  }

  @Override
  public void accept(AuthenticationTypeVisitor authenticationTypeVisitor) {
    authenticationTypeVisitor.visitOAuth2HttpAuthenticationType(this);
  }
}
