package com.garletia.connectivity.linkweave.api.interpreter;

/**
 * The successful result of running an operation: a {@link Content} or a {@link LazyPage}. The caller owns it and closes it.
 */
public interface Result {
}
