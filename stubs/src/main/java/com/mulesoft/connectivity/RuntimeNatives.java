// Stand-in for the DataWeave API, which no registry serves: the Java side of the connectivity Runtime module.
package com.mulesoft.connectivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Base64;

import org.jspecify.annotations.Nullable;

/**
 * Trigger state as text: a value is written with Java serialization and encoded as base64.
 */
public final class RuntimeNatives {

  private RuntimeNatives() {
  }

  /**
   * Writes a Java value (maps, lists, strings, numbers, booleans, null) as base64 text.
   */
  public static String serializeObject(@Nullable Object value) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(value);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return Base64.getEncoder().encodeToString(bytes.toByteArray());
  }

  /**
   * Reads back a value written by {@link #serializeObject(Object)}.
   */
  public static @Nullable Object deserializeObject(String text) {
    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
      return in.readObject();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    } catch (ClassNotFoundException e) {
      throw new IllegalArgumentException("Cannot read the serialized value", e);
    }
  }
}
