/*
 * Checks the operation model builder in three cases. A fully set operation returns each value it
 * was given. An operation built without instructions or a paginated flag has null instructions and
 * no model reference. An operation built with the paginated flag set to true keeps that flag.
 */
package com.garletia.connectivity.linkweave.api.model.operation;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.nullValue;

import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.test.TestUtils;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.ts.NullType;

class OperationModelTest {

  /**
   * A TypeModel over NullType, used as the input, output and error type by the no-parameters test;
   * it is static final, so it is built once for the class.
   */
  public static final TypeModel NULL_TYPE = new TypeModel.Builder().withDataType(NullType.apply()).build();

  @Test
  void buildsOperationModel() {
    String operationName = "connectorName";
    String operationDisplayName = "connectorDisplayName";
    String instructions = "instructions";
    // Input, output and error each get their own TypeModel, all built from the shared empty object
    // type in TestUtils.
    TypeModel inputType = new TypeModel.Builder().withDataType(TestUtils.EMPTY_OBJECT).build();
    TypeModel outputType = new TypeModel.Builder().withDataType(TestUtils.EMPTY_OBJECT).build();
    TypeModel errorType = new TypeModel.Builder().withDataType(TestUtils.EMPTY_OBJECT).build();

    OperationModel operation = new OperationModel.Builder()
        .withName(operationName)
        .withDisplayName(operationDisplayName)
        .withInstructions(instructions)
        .withInputType(inputType)
        .withOutputType(outputType)
        .withErrorOutputType(errorType)
        .isPaginated(false)
        .build();

    // Each getter is compared with the value passed to the matching builder method above.
    assertThat(operation.getName(), equalTo(operationName));
    assertThat(operation.getDisplayName(), equalTo(operationDisplayName));
    assertThat(operation.getInstructions(), equalTo(instructions));
    assertThat(operation.getInputType(), is(inputType));
    assertThat(operation.getOutputType(), is(outputType));
    assertThat(operation.getErrorOutputType(), is(errorType));
    assertThat(operation.isPaginated(), is(false));
  }

  @Test
  void buildsOperationWithNoParameters() {
    // withInstructions and isPaginated are not called here, so this case shows the builder
    // defaults that are checked below.
    OperationModel operation =
        new OperationModel.Builder()
            .withName("name")
            .withDisplayName("display name")
            .withInputType(NULL_TYPE)
            .withOutputType(NULL_TYPE)
            .withErrorOutputType(NULL_TYPE)
            .build();

    assertThat(operation.getInputType(), is(NULL_TYPE));
    assertThat(operation.getInstructions(), is(nullValue()));
    // getModelReference returns something with isPresent, which is false when no model reference
    // was set.
    assertThat(operation.getModelReference().isPresent(), is(false));
  }

  @Test
  void buildsPaginatedOperationModel() {
    // Builds a null TypeModel the same way as NULL_TYPE; only the paginated flag is checked in
    // this test.
    TypeModel nullType = new TypeModel.Builder()
        .withDataType(NullType.apply())
        .build();
    OperationModel operation =
        new OperationModel.Builder()
            .withName("name")
            .withDisplayName("display name")
            .withInputType(nullType)
            .withOutputType(nullType)
            .withErrorOutputType(nullType)
            .isPaginated(true)
            .build();
    
    assertThat(operation.isPaginated(), is(true));
  }

}
