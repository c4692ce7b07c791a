/*
 * Represents an HTTP authentication scheme as a Type constant plus an optional subtype, compared
 * by value over both. Each Type constant's createHttpAuthenticationType turns a settings map into
 * an AuthenticationType: apiKey and oauth2 build subclasses from the map's "attributes" entry, and
 * the others build a plain HttpAuthenticationType. accept dispatches to the visitor's HTTP method.
 */
package com.garletia.connectivity.linkweave.api.model.connection;

import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2AuthenticationType;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

public class HttpAuthenticationType extends AuthenticationType {

  /**
   * A null type throws NullPointerException; a null subType is allowed and reads back as an empty
   * Optional.
   */
  public HttpAuthenticationType(Type type, @Nullable String subType) {
    this.type = Objects.requireNonNull(type, "'type' cannot be null");
    this.subType = subType;
  }

  public Type getType() {
    return this.type;
  }

  public Optional<String> getSubType() {
    return Optional.ofNullable(this.subType);
  }

  private final Type type;
  private final @Nullable String subType;

  public enum Type {
    basic, bearer,
    /**
     * Needs an "attributes" map holding "in" and "name"; a missing attributes map throws
     * NullPointerException, and an "in" value that names no In constant throws
     * IllegalArgumentException from valueOf.
     */
    apiKey {
      @Override
      public AuthenticationType createHttpAuthenticationType(Map<?, ?> authentication) {
        Map<?, ?> attributesValues = (Map<?, ?>) authentication.get("attributes");
        return new ApiKeyHttpAuthenticationType((String) authentication.get("subType"),
                                                ApiKeyHttpAuthenticationType.In.valueOf((String) attributesValues.get("in")),
                                                (String) attributesValues.get("name"));
      }
    },
    /**
     * Ignores the top-level "subType"; the grant type inside "attributes" picks the subclass and
     * its subtype.
     */
    oauth2 {
      @Override
      public AuthenticationType createHttpAuthenticationType(Map<?, ?> authentication) {
        return OAuth2AuthenticationType.create((Map<?, ?>) authentication.get("attributes"));
      }
    },
    custom;

    /**
     * Used by basic, bearer and custom: keeps this constant and takes "subType" from the map,
     * which is null if absent.
     */
    public AuthenticationType createHttpAuthenticationType(Map<?, ?> authentication) {
      return new HttpAuthenticationType(this, (String) authentication.get("subType"));
    }

    /**
     * Case-sensitive: "oauth2" gives oauth2 while "OAuth2" throws IllegalArgumentException, and
     * null throws NullPointerException from the string switch.
     */
    public static Type fromString(String type) {
      Type result;
      switch (type) {
        case "basic":
          result = Type.basic;
          break;
        case "bearer":
          result = Type.bearer;
          break;
        case "apiKey":
          result = Type.apiKey;
          break;
        case "oauth2":
          result = Type.oauth2;
          break;
        case "custom":
          result = Type.custom;
          break;
        default:
          throw new IllegalArgumentException("Unsupported type: " + type);
      }
      return result;
    }
  }

  @Override
  public void accept(AuthenticationTypeVisitor authenticationTypeVisitor) {
    authenticationTypeVisitor.visitHttpAuthenticationType(this);
  }

  @Override
  public String toString() {
    return "HttpAuthenticationType{" +
        "type=" + type +
        ", subType='" + subType + '\'' +
        '}';
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    // The getClass test means an OAuth2 subclass instance never equals a plain instance with the
    // same type and subtype.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    HttpAuthenticationType that = (HttpAuthenticationType) o;
    return type == that.type && Objects.equals(subType, that.subType);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, subType);
  }
}
