/*
 * Checks that TriggerModel.Builder keeps each value it is given and returns it from the getters.
 * Mockito mocks of ObjectType and NullType serve as the data types inside TypeModel.
 */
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
    String triggerName = "connectorName";
    String triggerDisplayName = "connectorDisplayName";

    // Separate TypeModel instances are built for the input, output and error types.
    var inputType = new TypeModel.Builder().withDataType(mock(ObjectType.class)).build();
    var outputType = new TypeModel.Builder().withDataType(mock(ObjectType.class)).build();
    var errorType = new TypeModel.Builder().withDataType(mock(ObjectType.class)).build();
    TriggerModel trigger = new TriggerModel.Builder()
        .withName(triggerName)
        .withDisplayName(triggerDisplayName)
        .withInputType(inputType)
        .withOutputType(outputType)
        .withErrorOutputType(errorType)
        .isPaginated(true)
        .withOrder("ASC")
        .build();

    assertThat(trigger.getName(), equalTo(triggerName));
    assertThat(trigger.getDisplayName(), equalTo(triggerDisplayName));
    assertThat(trigger.getInputType(), is(inputType));
    assertThat(trigger.getOutputType(), is(outputType));
    assertThat(trigger.getErrorOutputType(), is(errorType));
    assertThat(trigger.isPaginated(), is(true));
    // The sort order is read through order(), not a getter with a "get" prefix.
    assertThat(trigger.order(), is("ASC"));

  }

  @Test
  void buildsTriggerWithNoParameters() {
    // One TypeModel is reused for input, output and error. isPaginated is not called here, and "?"
    // is accepted as the order.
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
