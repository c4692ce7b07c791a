package com.garletia.connectivity.linkweave.api.interpreter;

import com.garletia.connectivity.linkweave.api.model.Model;
import com.garletia.connectivity.linkweave.api.model.connection.BaseConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;

import java.util.Map;

/**
 * A connection made by the provider's own {@code connect} function, the only kind that resolves connection extensions.
 *
 * @param <P> the type of the provider model.
 */
public class LWConnection<P extends Model> extends Connection<P> {

  LWConnection(P provider, Object info) {
    super(provider, info);
  }

  /**
   * Describes the connection as {@code <provider name> - <auth type> auth: <username>}; a provider without a name is
   * shown by its model reference, and one without an HTTP authentication type as {@code unknown auth}.
   */
  @Override
  public String toString() {
    String name = getProvider() instanceof ConnectionProviderModel provider ? provider.getName()
        : getProvider().getModelReference().orElse("unnamed");
    String auth = getProvider() instanceof BaseConnectionProviderModel provider
        && provider.getAuthenticationType() instanceof HttpAuthenticationType http ? http.getType() + " auth"
        : "unknown auth";
    Object user = getInfo() instanceof Map<?, ?> info ? info.get("username") : null;
    return name + " - " + auth + ": " + user;
  }
}
