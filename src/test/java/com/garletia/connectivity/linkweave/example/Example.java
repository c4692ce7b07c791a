/*
 * Runnable program that loads module example::Connector, builds an interpreter on the same engine
 * and a connection from the first provider, then runs each kind of element and prints the results.
 * The order is test connection with right and wrong credentials, two pages of listBooks, two
 * trigger pages, the titles value provider and the book metadata provider. Each page is closed
 * before the next call. Its next-page token or NextData is read inside the try and used after.
 */
package com.garletia.connectivity.linkweave.example;

import com.garletia.connectivity.linkweave.api.interpreter.Connection;
import com.garletia.connectivity.linkweave.api.interpreter.LazyPage;
import com.garletia.connectivity.linkweave.api.interpreter.ModelInterpreter;
import com.garletia.connectivity.linkweave.api.interpreter.Page;
import com.garletia.connectivity.linkweave.api.loader.LanguageModelLoader;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.provider.ProvidedValue;
import com.garletia.connectivity.linkweave.api.model.trigger.NextData;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerItem;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerPage;
import com.garletia.connectivity.linkweave.connector.TestConnectorModel;
import com.garletia.connectivity.linkweave.connector.TestConnectorModelLoaderFactory;

import java.io.Serializable;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mule.weave.v2.runtime.api.DWScriptingEngine;

/**
 * The README's example: loads the connector of module example::Connector and runs each of its elements.
 */
public class Example {

  /** Held so that its level stays set: the library logs each call at INFO. */
  private static final Logger LIBRARY_LOG = Logger.getLogger("com.garletia");

  public static void main(String[] args) throws Exception {
    // Set before any library call, so the per-call INFO lines are not printed.
    LIBRARY_LOG.setLevel(Level.WARNING);
    DWScriptingEngine engine = DWScriptingEngine.builder().build();
    // Uses the same loader factory and metadata reference as the tests.
    TestConnectorModel connector = new LanguageModelLoader<>(engine, new TestConnectorModelLoaderFactory().create(),
        "Metadata::TestConnector").loadModule("example::Connector");
    // The interpreter shares the engine that compiled the model.
    ModelInterpreter interpreter = new ModelInterpreter(engine);
    var provider = connector.getConnectionProviders().get(0);
    Connection<?> connection = Connection.of(provider, Map.of("user", "ann", "password", "secret"));
    System.out.println("loaded " + connector.getModelReference().orElseThrow() + ": " + connector.getName() + " ("
        + connector.getDisplayName() + ")");

    // A wrong password gives an invalid result; orElse prints nothing when it has no message.
    var wrong = interpreter.testConnection(connector.getTestConnection(),
        Connection.of(provider, Map.of("user", "bob", "password", "guess")));
    System.out.println("test connection: valid " + interpreter.testConnection(connector.getTestConnection(), connection)
        .isValid() + "; with a wrong password: valid " + wrong.isValid() + ", " + wrong.getErrorMessage().orElse(""));

    OperationModel listBooks = connector.getOperation("listBooks");
    Serializable nextPage;
    // With size 2 the first page must have a next page, or orElseThrow stops the program.
    try (LazyPage page = (LazyPage) interpreter.executeOperation(connection, listBooks, Map.of("size", 2)).getValue()) {
      nextPage = page.getNextPage().orElseThrow();
      System.out.println("operation listBooks: " + page.getItems() + ", next page " + nextPage);
    }
    // orElse(null) prints null once the last page is reached.
    try (LazyPage page = (LazyPage) interpreter.executeOperationNextPage(connection, listBooks, nextPage).getValue()) {
      System.out.println("  next page: " + page.getItems() + ", next page " + page.getNextPage().orElse(null));
    }

    TriggerModel newBooks = connector.getTrigger("newBooks");
    // The since value 1985 becomes the starting watermark for the first poll.
    Serializable watermark = interpreter.getInitialWatermark(connection, newBooks, Map.of("since", 1985));
    NextData nextData;
    try (TriggerPage<? extends TriggerItem> page =
             interpreter.executeTrigger(connection, newBooks, watermark, Map.of()).getValue()) {
      // NextData is read while the page is open and drives the next call after it closes.
      nextData = page.getNextData();
      System.out.println("trigger newBooks from " + watermark + ": " + page.getItems() + ", greatest watermark "
          + page.getNextPoll().getGreatestWatermark());
    }
    try (TriggerPage<? extends TriggerItem> page =
             interpreter.executeTriggerNextPage(connection, newBooks, nextData).getValue()) {
      System.out.println("  next page: " + page.getItems() + ", greatest watermark "
          + page.getNextPoll().getGreatestWatermark());
    }

    // The since parameter is passed to the titles provider; the page is closed after printing.
    try (Page<ProvidedValue> page = interpreter.executeValueProvider(connection, connector.getValueProvider("titles"),
        Map.of("since", 2000)).getValue()) {
      System.out.println("value provider titles since 2000: " + page.getItems());
    }
    // The metadata provider's value is printed with its toString.
    System.out.println("metadata provider book: " + interpreter.executeMetadataProvider(connection,
        connector.getMetadataProvider("book"), Map.of()).getValue());
  }
}
