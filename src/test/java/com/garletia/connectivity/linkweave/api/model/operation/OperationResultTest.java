/*
 * Exercises both sides of OperationResult. A success returns its value, maps it, and ignores error
 * handlers. A failure throws on getValue and keeps its error through map. It also passes the error
 * to the orElseThrow function and throws what that function returns, and or replaces it.
 */
package com.garletia.connectivity.linkweave.api.model.operation;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.sameInstance;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;

/**
 * PER_CLASS makes JUnit use a single instance for both tests; neither test keeps state in fields.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class OperationResultTest {

  @Test
  public void success() {
    OperationResult<Integer> res = OperationResult.success(123);
    assertThat(res.getValue(), is(123));
    assertThat(res.isSuccess(), is(true));
    assertThrows(IllegalStateException.class, res::getErrorValue);

    // On success, map applies the function, so 123 becomes 1230; on failure below, the error value
    // 123 is left as it is.
    assertThat(res.map(n -> n * 10).getValue(), is(1230));

    assertThat(res.orElseThrow(e -> new RuntimeException()), is(123));
    assertThat(res.or(e -> OperationResult.success(321)).getValue(), is(123));

  }

  @Test
  public void failure() {
    OperationResult<Integer> res = OperationResult
        .failure(ResultError.error(123, "INVALID", List.of("CLIENT_ERROR")));

    assertThrows(IllegalStateException.class, res::getValue);
    assertThat(res.isSuccess(), is(false));
    assertThat(res.getErrorValue().getValue(), is(123));

    assertThat(res.map(n -> n * 10).getErrorValue().getValue(), is(123));

    RuntimeException ex = new RuntimeException();
    // Holds the error value seen inside the orElseThrow callback, because a lambda can only write
    // through an effectively final holder.
    AtomicInteger errValue = new AtomicInteger();
    RuntimeException thrown = assertThrows(RuntimeException.class, () -> res.orElseThrow(err -> {
      errValue.set((Integer) err.getValue());
      return ex;
    }));
    assertThat(thrown, sameInstance(ex));
    assertThat(errValue.get(), is(123));

    assertThat(res.or(e -> OperationResult.success(321)).getValue(), is(321));
  }

}
