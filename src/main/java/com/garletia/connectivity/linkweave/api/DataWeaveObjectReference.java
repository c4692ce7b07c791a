/*
 * Wraps an object value read from a DataWeave module and hands out its properties as references of
 * their own. getProperty does the lookup, and the other members build on it. The require variants
 * turn an empty result into an InvalidConnectorException. getObjectProperty also checks that the
 * value is a map. properties walks every key through getProperty.
 */
package com.garletia.connectivity.linkweave.api;

import com.garletia.connectivity.linkweave.api.loader.InvalidConnectorException;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.model.ModelReferenceOperations;

import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import org.mule.weave.v2.api.tooling.ts.DWType;

/**
 * A DataWeave object read from a module. Its properties are references too: the path of a property
 * is this path followed by the selector of its key, and its type is the key's type in this object's
 * type. Null-valued properties count as absent.
 */
public class DataWeaveObjectReference extends DataWeaveReference<Map<?, ?>> {

  public DataWeaveObjectReference(String path, DWType type, Map<?, ?> value) {
    super(path, type, value);
  }

  public Optional<DataWeaveReference<?>> getProperty(String name) {
    // A key with no entry and a key mapped to null both give empty, and the property type is
    // looked up only for a present value.
    return Optional.ofNullable(getValue().get(name))
        .map(value -> new DataWeaveReference<>(getPath() + "." + ModelReferenceOperations.innerFieldReference(name),
                                               TypeUtils.requireObjectPropertyType(getType(), name), value));
  }

  public DataWeaveReference<?> requireProperty(String name) {
    return getProperty(name).orElseThrow(() -> missing(name));
  }

  public Optional<DataWeaveObjectReference> getObjectProperty(String name) {
    return getProperty(name).map(property -> {
      // The check is on the runtime value, not the inferred type, so that asObjectReference below
      // cannot fail.
      if (!(property.getValue() instanceof Map)) {
        throw new InvalidConnectorException("The property '" + name + "' was expected to be an object, but it's a "
            + property.getType().getClass().getSimpleName() + " instead.", property.getType().getLocation());
      }
      return property.asObjectReference();
    });
  }

  public DataWeaveObjectReference requireObjectProperty(String name) {
    return getObjectProperty(name).orElseThrow(() -> missing(name));
  }

  /**
   * The present properties, in declaration order.
   */
  public Stream<Map.Entry<String, ? extends DataWeaveReference<?>>> properties() {
    // Order follows the map's key order, and keys whose value is null are dropped by getProperty.
    return getValue().keySet().stream()
        .map(String::valueOf)
        .<Map.Entry<String, ? extends DataWeaveReference<?>>>flatMap(
            name -> getProperty(name).stream().map(property -> Map.entry(name, property)));
  }

  public void forEachProperty(BiConsumer<String, DataWeaveReference<?>> consumer) {
    properties().forEach(property -> consumer.accept(property.getKey(), property.getValue()));
  }

  private InvalidConnectorException missing(String name) {
    // The location is this object's type, since a missing property has no type of its own.
    return new InvalidConnectorException("A required property '" + name + "' is missing.", getType().getLocation());
  }
}
