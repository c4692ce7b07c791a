package com.garletia.connectivity.linkweave.api.loader;

import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.DataWeaveReference;
import com.garletia.connectivity.linkweave.api.model.ConnectorModel;
import com.garletia.connectivity.linkweave.api.util.DWTypeUtils;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

/**
 * Loads connector models from DataWeave modules with the given connector loader. A failure of the
 * engine, such as an unknown module or reference, is the cause of the exception thrown.
 *
 * @param <M> the connector model
 * @param <B> the connector model's builder
 */
public class LanguageModelLoader<M extends ConnectorModel, B extends ConnectorModel.Builder<M, B>> {

  private final DWScriptingEngine engine;
  private final ConnectorLoader<M, B, DataWeaveObjectReference> connectorLoader;
  private final String connectorType;

  /**
   * @param connectorType the DataWeave type of a connector, e.g. {@code Metadata::TestConnector}
   */
  public LanguageModelLoader(DWScriptingEngine engine, ConnectorLoader<M, B, DataWeaveObjectReference> connectorLoader,
                             String connectorType) {
    this.engine = engine;
    this.connectorLoader = connectorLoader;
    this.connectorType = connectorType;
  }

  /**
   * Loads the first top-level variable of the module whose type is a connector: an object with
   * every required field of the connector type.
   */
  public M loadModule(String module) {
    var connector = (ObjectType) TypeUtils.resolveReferenceType(
        LoaderUtils.inferType(engine, "var connector: " + connectorType + " = ???\n---\nconnector"));
    List<String> requiredFields = Stream.of(connector.getProperties())
        .filter(field -> !field.isOptionalKey())
        .map(DWTypeUtils::getKey)
        .toList();
    return read(module, engine::getVariableNames).stream()
        .map(name -> module + "::" + name)
        .filter(reference -> TypeUtils.resolveReferenceType(inferType(reference)) instanceof ObjectType type
            && requiredFields.stream().allMatch(field -> DWTypeUtils.getFieldByName(type, field).isPresent()))
        .findFirst()
        .map(this::loadConnector)
        .orElseThrow(() -> new InvalidConnectorException(
            "The module '" + module + "' declares no connector of type '" + connectorType + "'.", null));
  }

  /**
   * Loads the connector at a reference, e.g. {@code a::Module::connector}.
   */
  public M loadConnector(String reference) {
    var connector = new DataWeaveReference<>(reference, inferType(reference),
                                             read(reference, r -> LoaderUtils.readValue(engine, r)));
    return connectorLoader.loadModel(connector.asObjectReference(), null);
  }

  private DWType inferType(String reference) {
    return read(reference, r -> LoaderUtils.inferType(engine, r));
  }

  private static <T> T read(String what, Function<String, T> reader) {
    try {
      return reader.apply(what);
    } catch (RuntimeException e) {
      throw new IllegalArgumentException("Unable to read '" + what + "'.", e);
    }
  }
}
