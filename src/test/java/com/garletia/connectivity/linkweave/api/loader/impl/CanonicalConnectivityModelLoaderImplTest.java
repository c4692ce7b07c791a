/*
 * Checks that CanonicalConnectivityModelLoaderImpl loads several modules into one model, gathering
 * operations, triggers, connection providers and the test connection from annotated elements, and
 * that it refuses an empty module list.
 */
package com.garletia.connectivity.linkweave.api.loader.impl;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garletia.connectivity.linkweave.api.model.Model;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

class CanonicalConnectivityModelLoaderImplTest {

  private final CanonicalConnectivityModelLoaderImpl loader = new CanonicalConnectivityModelLoaderImpl();

  @Test
  void loadsTheAnnotatedElementsOfEveryModule() {
    var model = loader.load(List.of("loaders::Elements", "loaders::Operations"));

    // Operations from both modules appear in the order echo, shout; shout's reference takes the
    // module::name form.
    assertThat(model.getOperations().stream().map(OperationModel::getName).toList(), contains("echo", "shout"));
    assertThat(model.getOperations().get(1).getModelReference(), is(Optional.of("loaders::Operations::shout")));
    assertThat(model.getTriggers().get(0).order(), is("ASC"));
    // The provider names expected are hyphenated forms that include the module name; the second
    // also has connections and open in it.
    assertThat(model.getConnectionProviders().stream().map(ConnectionProviderModel::getName).toList(),
               contains("loaders-Elements-basic", "loaders-Elements-connections-open"));
    assertThat(model.getTestConnection().flatMap(Model::getModelReference), is(Optional.of("loaders::Elements::ping")));
  }

  @Test
  void refusesAnEmptyModuleList() {
    // An empty module list throws IllegalArgumentException instead of returning an empty model.
    assertThrows(IllegalArgumentException.class, () -> loader.load(List.of()));
  }
}
