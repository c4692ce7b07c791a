/*
 * Checks that ValueProviderModel.Builder passes its settings into the built model. It also checks
 * that a model still builds when the input type is an object with no fields and pagination is left
 * unset.
 */
package com.garletia.connectivity.linkweave.api.model.provider;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.sameInstance;

import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.test.TestUtils;

import org.junit.jupiter.api.Test;

class ValueProviderModelTest {


  @Test
  void buildValueProviderModel() {
    String providerName = "providerName";
    // Each TypeModel is built separately so that the sameInstance checks below can tell which
    // getter returns which type; the getters must hand back the given objects, not copies.
    TypeModel providedValueType = new TypeModel.Builder().withDataType(TestUtils.emptyObject()).build();
    TypeModel inputType = new TypeModel.Builder().withDataType(TestUtils.emptyObject()).build();
    TypeModel errorType = new TypeModel.Builder().withDataType(TestUtils.emptyObject()).build();
    TypeModel displayPropertiesType = new TypeModel.Builder().withDataType(TestUtils.emptyObject()).build();

    ValueProviderModel valueProvider = new ValueProviderModel.Builder()
        .providedValueType(providedValueType)
        .name(providerName)
        .inputType(inputType)
        .errorOutputType(errorType)
        .displayPropertiesType(displayPropertiesType)
        .isPaginated(false)
        .build();

    assertThat(valueProvider.getProvidedValueType(), sameInstance(providedValueType));
    assertThat(valueProvider.getName(), equalTo(providerName));
    assertThat(valueProvider.getInputType(), sameInstance(inputType));
    assertThat(valueProvider.getErrorOutputType(), sameInstance(errorType));
    assertThat(valueProvider.isPaginated(), is(false));
  }

  @Test
  void buildsValueProviderWithNoParameters() {
    TypeModel emptyObject = new TypeModel.Builder().withDataType(TestUtils.emptyObject()).build();

    // isPaginated is never called here, so the builder must accept that setting being left out.
    ValueProviderModel valueProvider = new ValueProviderModel.Builder()
        .name("test")
        .inputType(emptyObject)
        .providedValueType(emptyObject)
        .errorOutputType(emptyObject)
        .displayPropertiesType(emptyObject)
        .build();

    // Hamcrest's is compares with equals, so this holds for the same instance and also for an
    // equal model.
    assertThat(valueProvider.getInputType(), is(emptyObject));
  }
}
