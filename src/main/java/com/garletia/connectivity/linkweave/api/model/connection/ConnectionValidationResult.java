package com.garletia.connectivity.linkweave.api.model.connection;

import java.io.Serializable;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

/**
 * Represents the result of a connection validation.
 * <p>
 * This class encapsulates the outcome of validating a connection configuration,
 * indicating whether the connection is valid and providing error information
 * if it is not.
 * </p>
 */
public class ConnectionValidationResult implements Serializable {

  /**
   * The unique identifier for the serialized version of this class.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Indicates whether the connection validation was successful.
   */
  private final boolean isValid;

  /**
   * The error message describing why the connection validation failed.
   * This is null if the connection is valid.
   */
  private final @Nullable String errorMessage;

  /**
   * The detailed error information providing additional context about the failure.
   * This is null if the connection is valid.
   */
  private final @Nullable String errorDetails;

  /**
   * Private constructor to create a ConnectionValidationResult instance.
   * <p>
   * This constructor is private to enforce the use of factory methods {@link #success()}
   * and {@link #failure(String, String)} for creating instances.
   * </p>
   *
   * @param isValid      indicates whether the connection is valid
   * @param errorMessage       the error message if validation failed, null otherwise
   * @param errorDetails the error details if validation failed, null otherwise
   */
  private ConnectionValidationResult(boolean isValid, @Nullable String errorMessage,
                                     @Nullable String errorDetails) {
    // All three fields are final and set only here, so a result never changes after a factory
    // method returns it.
    this.isValid = isValid;
    this.errorMessage = errorMessage;
    this.errorDetails = errorDetails;
  }

  /**
   * Checks if the connection validation was successful.
   *
   * @return true if the connection is valid, false otherwise
   */
  public boolean isValid() {
    return isValid;
  }

  /**
   * Returns the error message describing why the connection validation failed.
   *
   * @return an Optional containing the error message if validation failed, empty otherwise
   */
  public Optional<String> getErrorMessage() {
    // Always empty for a result from success(). For failure(...) it is empty only when a null
    // message was passed.
    return Optional.ofNullable(errorMessage);
  }

  /**
   * Returns the detailed error information providing additional context about the failure.
   *
   * @return an Optional containing the error details if validation failed, empty otherwise
   */
  public Optional<String> getErrorDetails() {
    return Optional.ofNullable(errorDetails);
  }

  /**
   * Creates a ConnectionValidationResult indicating a successful connection validation.
   *
   * @return a ConnectionValidationResult with valid state set to true
   */
  public static ConnectionValidationResult success() {
    // Returns a new instance on each call. Both error fields stay null, so both getters return an
    // empty Optional.
    return new ConnectionValidationResult(true, null, null);
  }

  /**
   * Creates a ConnectionValidationResult indicating a failed connection validation.
   *
   * @param message the error message describing the validation failure
   * @param details  the error details providing additional context
   * @return a ConnectionValidationResult with valid state set to false
   */
  public static ConnectionValidationResult failure(String message, String details) {
    // Neither argument is checked for null. A null message or details gives an empty Optional from
    // its getter, while isValid() still reports false.
    return new ConnectionValidationResult(false, message, details);
  }
}
