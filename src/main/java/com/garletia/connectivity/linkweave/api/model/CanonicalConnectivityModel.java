/*
 * Holds the loaded models of a connector and is made through Builder. Each Builder setter replaces
 * one field, and build hands the current values to the protected constructor. The lists are kept
 * as the references passed in, not copied, and the getters return those same references.
 */
package com.garletia.connectivity.linkweave.api.model;

import com.garletia.connectivity.linkweave.api.model.connection.ConnectionProviderModel;
import com.garletia.connectivity.linkweave.api.model.connection.TestConnectionModel;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;

import java.util.List;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

/**
 * The elements found across a set of DataWeave modules: operations, connection providers, triggers
 * and at most one test connection, each list in the order its elements were found.
 */
public class CanonicalConnectivityModel {

  private final List<OperationModel> operations;
  private final List<ConnectionProviderModel> connectionProviders;
  private final List<TriggerModel> triggers;
  /**
   * Null means no test connection was set; getTestConnection wraps it in an Optional so callers
   * never see the null.
   */
  private final @Nullable TestConnectionModel testConnection;

  /**
   * Protected, so instances come from Builder or a subclass; the arguments are stored without any
   * null check.
   */
  protected CanonicalConnectivityModel(List<OperationModel> operations,
                                       List<ConnectionProviderModel> connectionProviders,
                                       List<TriggerModel> triggers,
                                       @Nullable TestConnectionModel testConnection) {
    this.operations = operations;
    this.connectionProviders = connectionProviders;
    this.triggers = triggers;
    this.testConnection = testConnection;
  }

  public List<OperationModel> getOperations() {
    return operations;
  }

  public List<ConnectionProviderModel> getConnectionProviders() {
    return connectionProviders;
  }

  public List<TriggerModel> getTriggers() {
    return triggers;
  }

  public Optional<TestConnectionModel> getTestConnection() {
    return Optional.ofNullable(testConnection);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Lists left unset build as empty lists.
   */
  public static class Builder {

    /**
     * Starting from List.of() means build never passes a null list unless a setter was called with
     * null. Such an unset list is unmodifiable.
     */
    private List<OperationModel> operations = List.of();
    private List<ConnectionProviderModel> connectionProviders = List.of();
    private List<TriggerModel> triggers = List.of();
    private @Nullable TestConnectionModel testConnection;

    public Builder operations(List<OperationModel> operations) {
      this.operations = operations;
      return this;
    }

    public Builder connectionProviders(List<ConnectionProviderModel> connectionProviders) {
      this.connectionProviders = connectionProviders;
      return this;
    }

    public Builder triggers(List<TriggerModel> triggers) {
      this.triggers = triggers;
      return this;
    }

    /**
     * Calling this again replaces the earlier model, which is how at most one test connection is
     * kept.
     */
    public Builder testConnection(TestConnectionModel testConnection) {
      this.testConnection = testConnection;
      return this;
    }

    /**
     * May be called more than once; each call creates a new model that shares the same list
     * references.
     */
    public CanonicalConnectivityModel build() {
      return new CanonicalConnectivityModel(operations, connectionProviders, triggers, testConnection);
    }
  }
}
