package com.garletia.connectivity.linkweave.api.model.operation;

import static java.util.Objects.requireNonNull;

import java.io.Serializable;
import java.util.Objects;
import java.util.function.Function;

/**
 * Result of an operation invocation: either a successful value or a ResultError, never both. Callers
 * should check isSuccess before calling getValue or getErrorValue, because the wrong accessor throws
 * IllegalStateException.
 */
public abstract class OperationResult<T> implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * The private constructor means the two nested classes below are the only implementations.
   */
  private OperationResult() {}

  public abstract boolean isSuccess();

  public abstract T getValue();

  public abstract ResultError getErrorValue();

  public abstract <Z> OperationResult<Z> map(Function<? super T, ? extends Z> mapper);

  /**
   * Returns the value on success; on failure throws the exception that the function makes from
   * the error.
   */
  public <X extends Throwable> T orElseThrow(Function<? super ResultError, ? extends X> exceptionFunction) throws X {
    if (isSuccess()) {
      return getValue();
    }
    throw exceptionFunction.apply(getErrorValue());
  }

  /**
   * Returns this result on success; on failure the result that the function makes from the error.
   */
  public OperationResult<T> or(Function<? super ResultError, ? extends OperationResult<T>> fallback) {
    return isSuccess() ? this : fallback.apply(getErrorValue());
  }

  public static <T> OperationResult<T> success(T value) {
    // Success values must be non-null. This keeps getValue null-free and means map throws if the
    // mapper returns null.
    return new SuccessfulOperationResult<>(Objects.requireNonNull(value));
  }

  public static <T> OperationResult<T> failure(ResultError errorValue) {
    return new FailedOperationResult<>(requireNonNull(errorValue, "The error value must not be null"));
  }

  private static class SuccessfulOperationResult<T> extends OperationResult<T> {

    private static final long serialVersionUID = 1L;

    private final T value;

    private SuccessfulOperationResult(T value) {
      this.value = value;
    }

    @Override
    public boolean isSuccess() {
      return true;
    }

    @Override
    public T getValue() {
      return value;
    }

    @Override
    public ResultError getErrorValue() {
      throw new IllegalStateException("Tried to access an error value from a successful result");
    }

    @Override
    public <Z> OperationResult<Z> map(Function<? super T, ? extends Z> mapper) {
      // The mapper runs once, on the held value. Its result is wrapped again through success, so a
      // null result throws NullPointerException.
      return success(requireNonNull(mapper).apply(value));
    }

    @Override
    public String toString() {
      return "SUCCESS: " + getValue();
    }
  }

  private static class FailedOperationResult<T> extends OperationResult<T> {

    private static final long serialVersionUID = 1L;

    private final ResultError errorValue;

    private FailedOperationResult(ResultError errorValue) {
      this.errorValue = errorValue;
    }

    @Override
    public boolean isSuccess() {
      return false;
    }

    @Override
    public T getValue() {
      throw new IllegalStateException("Tried to access a value from a failed result");
    }

    @Override
    public ResultError getErrorValue() {
      return errorValue;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <Z> OperationResult<Z> map(Function<? super T, ? extends Z> mapper) {
      // The mapper is never called on a failure, but a null mapper is still rejected so both
      // variants behave the same.
      requireNonNull(mapper);
      // The unchecked cast is sound because a failure holds no T. The same error instance is
      // returned.
      return (OperationResult<Z>) this;
    }

    @Override
    public String toString() {
      return "ERROR: " + getErrorValue();
    }
  }
}
