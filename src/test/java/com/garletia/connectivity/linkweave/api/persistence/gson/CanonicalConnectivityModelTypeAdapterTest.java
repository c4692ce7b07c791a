/*
 * Loads a canonical connectivity model from five named modules. It serializes the model to a Gson
 * JSON tree and compares that tree with a stored JSON resource. Two adapters share one
 * WeaveTypeCatalogCollector: one for the model itself and one for every DWType subtype. On a
 * mismatch the test writes the pretty-printed actual JSON beside the expected file, with a
 * ".actual" suffix, and then fails.
 */
package com.garletia.connectivity.linkweave.api.persistence.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.garletia.connectivity.linkweave.api.loader.impl.CanonicalConnectivityModelLoaderImpl;
import com.garletia.connectivity.linkweave.api.model.CanonicalConnectivityModel;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.DWType;

public class CanonicalConnectivityModelTypeAdapterTest {

  /**
   * Loaded when the test instance is created. By default JUnit Jupiter creates one instance per
   * test method.
   */
  CanonicalConnectivityModel ccm = new CanonicalConnectivityModelLoaderImpl().load(
      List.of(
          "ccm::jira::Types", "ccm::jira::Operations", "ccm::jira::OperationTypes", "ccm::jira::TestConnection", "ccm::jira::Connections"));

  @Test
  public void shouldSerializeCanonicalConnectivityModel() throws URISyntaxException, IOException {
    // Read serialized model
    URL resourceUrl = CanonicalConnectivityModelTypeAdapterTest.class.getResource("/ccm/jira/serializedModel.json");
    String expectedText = Files.readString(Paths.get(resourceUrl.toURI()));
    // One collector is shared by both adapters registered below.
    WeaveTypeCatalogCollector catalogCollector = new WeaveTypeCatalogCollector();
    CanonicalConnectivityModelTypeAdapter typeAdapter = new CanonicalConnectivityModelTypeAdapter(catalogCollector);
    Gson gson = new GsonBuilder()
        .registerTypeAdapter(CanonicalConnectivityModel.class, typeAdapter)
        .registerTypeHierarchyAdapter(DWType.class, new WeaveTypeCatalogTypeAdapter(catalogCollector))
        .create();
    // Both sides are compared as parsed JSON trees, so formatting differences in the resource file
    // do not matter.
    JsonElement expected = gson.fromJson(expectedText, JsonObject.class);
    JsonElement actual = gson.toJsonTree(ccm);
    if (!expected.equals(actual)) {
      try {
        String actualFile = Paths.get(resourceUrl.toURI()).toString() + ".actual";
        // Write the file in the src/test/resources folder instead of the build output folder
        actualFile = actualFile.replace("/target/test-classes/", "/src/test/resources/");
        System.err.println("Writing actual content to " + actualFile);
        Files.writeString(Paths.get(actualFile), new GsonBuilder().setPrettyPrinting().create().toJson(actual));
      } catch (URISyntaxException e) {
        throw new RuntimeException(e);
      }
      // Reached only on a mismatch, and placed after the write, so the ".actual" file exists
      // whenever this assertion fails.
      Assertions.assertEquals(expected, actual);
    }
  }

}
