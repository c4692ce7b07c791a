package com.garletia.connectivity.linkweave.api.model.trigger;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.is;
import static org.mockito.Mockito.mock;

import com.garletia.connectivity.linkweave.api.model.TypeModel;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.NullType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;

class TriggerModelTest {

  @Test
  void buildsTriggerModel() {
    String connectorName = "connectorName";
    String connectorDisplayName = "connectorDisplayName";

    // Mocks are enough here because the assertions only check that the same TypeModel instance is
    // returned.
    var inputType = new TypeModel.Builder().withDataType(mock(ObjectType.class)).build();
    var outputType = new TypeModel.Builder().withDataType(mock(ObjectType.class)).build();
    var errorType = new TypeModel.Builder().withDataType(mock(ObjectType.class)).build();
    TriggerModel operation = new TriggerModel.Builder()
        .withName(connectorName)
        .withDisplayName(connectorDisplayName)
        .withInputType(inputType)
        .withOutputType(outputType)
        .withErrorOutputType(errorType)
        .isPaginated(true)
        .withOrder("ASC")
        .build();

    assertThat(operation.getName(), equalTo(connectorName));
    assertThat(operation.getDisplayName(), equalTo(connectorDisplayName));
    assertThat(operation.getInputType(), is(inputType));
    assertThat(operation.getOutputType(), is(outputType));
    assertThat(operation.getErrorOutputType(), is(errorType));
    assertThat(operation.isPaginated(), is(true));
    // The order getter is order(), not getOrder().
    assertThat(operation.order(), is("ASC"));

  }

  @Test
  void buildsTriggerWithNoParameters() {
    // A NullType input models a trigger with no parameters. isPaginated is never set and the order
    // is an arbitrary string, yet build() still succeeds.
    final TypeModel nullWeaveType = new TypeModel.Builder().withDataType(mock(NullType.class)).build();
    final TriggerModel trigger = new TriggerModel.Builder()
        .withName("name")
        .withDisplayName("display name")
        .withInputType(nullWeaveType)
        .withOutputType(nullWeaveType)
        .withErrorOutputType(nullWeaveType)
        .withOrder("?")
        .build();
    assertThat(trigger.getInputType(), is(nullWeaveType));
  }

}
