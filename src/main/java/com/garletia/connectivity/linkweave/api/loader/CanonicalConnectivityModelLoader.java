package com.garletia.connectivity.linkweave.api.loader;

import com.garletia.connectivity.linkweave.api.model.CanonicalConnectivityModel;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Loads the canonical model from the annotated elements of DataWeave modules.
 */
public interface CanonicalConnectivityModelLoader {

  /**
   * @param modules the modules to read, e.g. {@code a::Operations}; null or empty is refused
   */
  CanonicalConnectivityModel load(@Nullable List<String> modules);
}
