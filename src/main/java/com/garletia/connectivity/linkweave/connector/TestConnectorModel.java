/*
 * Holds a loaded connector: ConnectorModel's name, display name, instructions and model reference,
 * plus a description, an optional test connection and lists of connection providers, operations,
 * triggers, value providers and metadata providers. Instances are made through the nested Builder.
 * Its createInstance requires name and displayName and hands its own lists to the constructor. The
 * getOperation, getTrigger, getValueProvider and getMetadataProvider lookups scan their list by
 * name. They return the first match, or throw IllegalStateException when nothing matches.
 */
package com.garletia.connectivity.linkweave.connector;

import com.garletia.connectivity.linkweave.api.model.ConnectorModel;
import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.provider.MetadataProviderModel;
import com.garletia.connectivity.linkweave.api.model.provider.ValueProviderModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

public class TestConnectorModel extends ConnectorModel {

  /**
   * Null when withDescription was never called or was called with null.
   */
  @Nullable
  protected final String description;
  @Nullable
  protected final TestConnectionModel testConnection;
  /**
   * The constructor stores the list references it receives; through the Builder these are the
   * builder's own ArrayLists, not copies.
   */
  protected final List<ConnectionProviderModel> connectionProviders;
  protected final List<OperationModel> operations;
  protected final List<TriggerModel> triggers;

  protected final List<ValueProviderModel> valueProviders;
  protected final List<MetadataProviderModel> metadataProviders;

  protected TestConnectorModel(String name,
                               String displayName,
                               @Nullable String instructions,
                               @Nullable String description,
                               @Nullable TestConnectionModel testConnection,
                               List<ConnectionProviderModel> connectionProviders,
                               List<OperationModel> operations,
                               List<TriggerModel> triggers,
                               List<ValueProviderModel> valueProviders,
                               List<MetadataProviderModel> metadataProviders,
                               @Nullable String modelReference) {
    // The superclass takes the model reference first, in a different order from this constructor's
    // parameters.
    super(modelReference, name, displayName, instructions);
    this.description = description;
    this.testConnection = testConnection;
    this.connectionProviders = connectionProviders;
    this.operations = operations;
    this.triggers = triggers;
    this.valueProviders = valueProviders;
    this.metadataProviders = metadataProviders;
  }

  public @Nullable String getDescription() {
    return description;
  }

  public List<ConnectionProviderModel> getConnectionProviders() {
    return connectionProviders;
  }

  @Nullable
  public TestConnectionModel getTestConnection() {
    return testConnection;
  }

  public List<OperationModel> getOperations() {
    return operations;
  }

  /**
   * Linear scan in list order. With duplicate names the earlier operation wins. An unknown name
   * throws IllegalStateException, for example "Cannot find operation 'create'".
   */
  public OperationModel getOperation(String operationName) {
    return getOperations()
        .stream()
        .filter(operation -> operation.getName().equals(operationName))
        .findFirst()
        .orElseThrow(() -> new IllegalStateException(
                                                     "Cannot find operation '" + operationName + "'"));
  }


  public List<TriggerModel> getTriggers() {
    return triggers;
  }

  /**
   * Same lookup as getOperation, over triggers.
   */
  public TriggerModel getTrigger(String triggerName) {
    return getTriggers()
        .stream()
        .filter(trigger -> trigger.getName().equals(triggerName))
        .findFirst()
        .orElseThrow(() -> new IllegalStateException(
                                                     "Cannot find trigger '" + triggerName + "'"));
  }

  public List<ValueProviderModel> getValueProviders() {
    return valueProviders;
  }

  /**
   * Same lookup rule as getOperation, over value providers.
   */
  public ValueProviderModel getValueProvider(String name) {
    return getValueProviders()
        .stream()
        .filter(valueProvider -> valueProvider.getName().equals(name))
        .findFirst()
        .orElseThrow(() -> new IllegalStateException(
                                                     "Cannot find value provider '" + name + "'"));
  }

  public List<MetadataProviderModel> getMetadataProviders() {
    return metadataProviders;
  }

  /**
   * Same lookup rule as getOperation, over metadata providers.
   */
  public MetadataProviderModel getMetadataProvider(String name) {
    return getMetadataProviders().stream()
        .filter(provider -> provider.getName().equals(name))
        .findFirst()
        .orElseThrow(() -> new IllegalStateException("Cannot find metadata provider '" + name + "'"));
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The scalar setters overwrite on each call. The list setters append, so calling one twice adds
   * two entries, and call order becomes list order.
   */
  public static class Builder extends ConnectorModel.Builder<TestConnectorModel, Builder> {

    @Nullable
    protected String description;
    @Nullable
    protected TestConnectionModel testConnection;

    /**
     * Starting every list empty means a connector built with no such entries gets empty lists,
     * never null.
     */
    protected final List<ConnectionProviderModel> connectionProviders = new ArrayList<>();

    protected final List<OperationModel> operations = new ArrayList<>();

    protected final List<TriggerModel> triggers = new ArrayList<>();

    protected final List<ValueProviderModel> valueProviders = new ArrayList<>();

    protected final List<MetadataProviderModel> metadataProviders = new ArrayList<>();

    public Builder withOperation(OperationModel operationModel) {
      operations.add(operationModel);
      return getThis();
    }

    public Builder withTrigger(TriggerModel triggerModel) {
      triggers.add(triggerModel);
      return getThis();
    }

    public Builder withDescription(@Nullable String description) {
      this.description = description;
      return getThis();
    }

    /**
     * Replaces any test connection set earlier; only one is kept.
     */
    public Builder withTestConnection(TestConnectionModel testConnection) {
      this.testConnection = testConnection;
      return getThis();
    }

    public Builder addConnection(ConnectionProviderModel connectionProvider) {
      this.connectionProviders.add(connectionProvider);
      return getThis();
    }

    public Builder withValueProvider(ValueProviderModel valueProvider) {
      this.valueProviders.add(valueProvider);
      return getThis();
    }

    public Builder withMetadataProvider(MetadataProviderModel metadataProvider) {
      this.metadataProviders.add(metadataProvider);
      return getThis();
    }

    /**
     * Throws NullPointerException with message "name" or "displayName" when either is unset.
     * Instructions, description, test connection and model reference may stay null.
     */
    @Override
    protected TestConnectorModel createInstance() {
      return new TestConnectorModel(
                                    Objects.requireNonNull(name, "name"),
                                    Objects.requireNonNull(displayName, "displayName"),
                                    instructions,
                                    description,
                                    testConnection,
                                    connectionProviders,
                                    operations,
                                    triggers,
                                    valueProviders,
                                    metadataProviders,
                                    modelReference);
    }

    /**
     * Returning this lets the superclass's chained setters keep the Builder type.
     */
    @Override
    protected Builder getThis() {
      return this;
    }
  }

  /**
   * Each value follows its label and quote with no separator between entries. For example, name
   * "jira" and display name "Jira" begin
   * "ConnectorModel{name='jira'displayName='Jira'description='...". Metadata providers and
   * instructions are not included.
   */
  @Override
  public String toString() {
    return "ConnectorModel{" +
        "name='" + getName() +
        "'displayName='" + getDisplayName() +
        "'description='" + description +
        "'connectionProviders='" + connectionProviders +
        "'testConnection='" + testConnection +
        "'operations='" + operations +
        "'triggers='" + triggers +
        "'valueProviders='" + valueProviders +
        "'}";
  }

}
