package com.garletia.connectivity.linkweave.api.model.connection;

import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * API key authentication: the key is sent in the header, query parameter or cookie with the given
 * name.
 */
public class ApiKeyHttpAuthenticationType extends HttpAuthenticationType {

  private final In in;
  private final String name;

  public ApiKeyHttpAuthenticationType(@Nullable String subType, In in, String name) {
    super(Type.apiKey, subType);
    this.in = in;
    this.name = name;
  }

  public In getIn() {
    return in;
  }

  public String getName() {
    return name;
  }

  /**
   * Where the key is sent. The constant names are the values of the "in" attribute.
   */
  public enum In {
    header, query, cookie
  }

  @Override
  public void accept(AuthenticationTypeVisitor authenticationTypeVisitor) {
    authenticationTypeVisitor.visitApiKeyHttpAuthenticationType(this);
  }

  @Override
  public String toString() {
    return "ApiKeyHttpAuthenticationType{" +
        "subType='" + getSubType().orElse(null) + '\'' +
        ", in=" + in +
        ", name='" + name + '\'' +
        '}';
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (!super.equals(o)) {
      return false;
    }
    ApiKeyHttpAuthenticationType that = (ApiKeyHttpAuthenticationType) o;
    return in == that.in && Objects.equals(name, that.name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), in, name);
  }
}
