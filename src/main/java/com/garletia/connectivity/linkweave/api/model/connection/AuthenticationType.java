package com.garletia.connectivity.linkweave.api.model.connection;

/**
 * How a connection authenticates. Callers tell the kinds apart with an
 * {@link AuthenticationTypeVisitor}.
 */
public abstract class AuthenticationType {

  public abstract void accept(AuthenticationTypeVisitor authenticationTypeVisitor);

}
