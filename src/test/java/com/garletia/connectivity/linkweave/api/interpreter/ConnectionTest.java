/*
 * Checks that a connection built from a provider model and an info map reports a readable string
 * and hands back the exact provider and map it was given.
 */
package com.garletia.connectivity.linkweave.api.interpreter;

import static com.garletia.connectivity.linkweave.test.TestUtils.EMPTY_OBJECT;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.hasToString;
import static org.hamcrest.Matchers.sameInstance;

import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ConnectionTest {

  @Test
  void basicTests() {
    ConnectionProviderModel provider = new ConnectionProviderModel.Builder()
        .inputType(new TypeModel.Builder().withDataType(EMPTY_OBJECT).build())
        .name("SomeConnection")
        .build();
    Map<String, String> info = Map.of("username", "pepe");
    LWConnection<ConnectionProviderModel> c = Connection.of(provider, info);
    // The expected text joins the provider name with the username from the info map, and no
    // authentication kind is set, so it reads unknown auth.
    assertThat(c, hasToString("SomeConnection - unknown auth: pepe"));
    // sameInstance checks identity, so Connection.of must keep the references it receives rather
    // than copies of the provider or the info map.
    assertThat(c.getProvider(), sameInstance(provider));
    assertThat(c.getInfo(), sameInstance(info));
  }

}
