/*
 * Checks that the connection provider builder returns the input type it was given. It does this
 * once with a mocked object data type and once with a mocked null data type, which models a
 * connection with no parameters.
 */
package com.garletia.connectivity.linkweave.api.model.connection;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.mockito.Mockito.mock;

import com.garletia.connectivity.linkweave.api.model.TypeModel;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.ts.NullType;
import org.mule.weave.v2.ts.ObjectType;

class ConnectionProviderModelTest {

  @Test
  void buildConnectionModel() {
    // Mocking ObjectType means no real type structure is built; the test only checks that
    // getInputType returns a value matching this TypeModel through is.
    TypeModel inputType = new TypeModel.Builder().withDataType(mock(ObjectType.class)).build();

    ConnectionProviderModel connection = new ConnectionProviderModel.Builder()
        .inputType(inputType)
        .name("connection")
        .build();

    assertThat(connection.getInputType(), is(inputType));
  }

  @Test
  void buildsConnectionWithNoParameters() {
    TypeModel inputType = new TypeModel.Builder().withDataType(mock(NullType.class)).build();

    ConnectionProviderModel connection = new ConnectionProviderModel.Builder()
        .inputType(inputType)
        .name("connection")
        .build();

    assertThat(connection.getInputType(), is(inputType));
  }

}
