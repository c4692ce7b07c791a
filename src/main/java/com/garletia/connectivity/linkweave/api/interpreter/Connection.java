package com.garletia.connectivity.linkweave.api.interpreter;

import com.garletia.connectivity.linkweave.api.model.Model;

/**
 * A connection to run connector code with: the provider model that connects, and the information it connects with.
 * <p>
 * When bound in a script, the connection is the result of the provider's {@code connect(info)}.
 *
 * @param <P> the type of the provider model.
 */
public abstract class Connection<P extends Model> {

  private final P provider;
  private final Object info;

  protected Connection(P provider, Object info) {
    this.provider = provider;
    this.info = info;
  }

  /**
   * Creates a connection that the interpreter connects through the provider's own {@code connect} function.
   */
  public static <P extends Model> LWConnection<P> of(P provider, Object info) {
    return new LWConnection<>(provider, info);
  }

  public P getProvider() {
    return provider;
  }

  public Object getInfo() {
    return info;
  }
}
