/*
 * Loads the valueProviders test module and checks how the calculateRoute operation resolves value
 * provider references from field paths. Each lookup result is an Optional, which must be present
 * and equal to a ProviderReference built inline with the expected provider name and argument list.
 */
package com.garletia.connectivity.linkweave.api.model;

import static com.garletia.connectivity.linkweave.test.OptionalMatchers.isPresentAnd;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garletia.connectivity.linkweave.api.model.provider.ProviderArgument;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;
import com.garletia.connectivity.linkweave.connector.TestConnectorModel;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public class ValueProvidersTest extends AbstractConnectivityModelTest {

  /**
   * The second argument to getValueProviderReferenceFor is null in every call here.
   */
  @Test
  void test() {
    TestConnectorModel connectorModel =
        linkWeaveLoader.loadModule("valueProviders::Connector");

    // getOperation finds the operation by name, and var keeps its returned model type.
    final var calculateRoute = connectorModel.getOperation("calculateRoute");
    assertThat(calculateRoute.getDisplayName(), is("Calculate route"));

    // One provider serves both cities. Each argument path follows its own parent, so origin/city
    // maps to /origin/country and destination/city to /destination/country.
    assertThat(
        calculateRoute.getValueProviderReferenceFor("/origin/city", null),
        isPresentAnd(
            is(
                new ProviderReference(
                    "citiesValueProvider",
                    List.of(new ProviderArgument("country", "/origin/country"))))));

    // Matching uses equals on a newly built ProviderReference, so the provider name and the single
    // country argument must both agree.
    assertThat(
        calculateRoute.getValueProviderReferenceFor("/destination/city", null),
        isPresentAnd(
            is(
                new ProviderReference(
                    "citiesValueProvider",
                    List.of(new ProviderArgument("country", "/destination/country"))))));

    // The one-argument lookup must return the same result as passing null for the second argument.
    assertEquals(
        calculateRoute.getValueProviderReferenceFor("/destination/city"),
        calculateRoute.getValueProviderReferenceFor("/destination/city", null));
  }
}
