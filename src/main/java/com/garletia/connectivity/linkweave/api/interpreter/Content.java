package com.garletia.connectivity.linkweave.api.interpreter;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

/**
 * The content of a successful result. It owns its live value and releases it when closed.
 * <p>
 * Its raw form is the {@code raw} Binary attached to the value as metadata, typed by its {@code mimeType} metadata, or,
 * when serializing, the value written as JSON.
 */
public class Content implements Result, AutoCloseable {

  private final DataWeaveLiveValue liveValue;
  private final boolean serialize;

  public Content(DataWeaveLiveValue liveValue) {
    this(liveValue, false);
  }

  /**
   * @param serialize whether the raw form is the value written as JSON rather than its attached raw data.
   */
  public Content(DataWeaveLiveValue liveValue, boolean serialize) {
    this.liveValue = liveValue;
    this.serialize = serialize;
  }

  /**
   * The value as Java: maps, lists, strings, numbers, booleans or null.
   */
  public @Nullable Object get() {
    return liveValue.evalToNullableJava("result");
  }

  public Optional<InputStream> raw() {
    byte[] raw = serialize ? liveValue.writeJson().getBytes(UTF_8) : (byte[]) liveValue.evalToNullableJava("result.^raw");
    return Optional.ofNullable(raw).map(ByteArrayInputStream::new);
  }

  public Optional<String> rawContentType() {
    return serialize ? Optional.of("application/json")
        : Optional.ofNullable((String) liveValue.evalToNullableJava("result.^mimeType"));
  }

  @Override
  public void close() {
    liveValue.close();
  }
}
