/*
 * Exercises Content, which wraps the result of a DataWeave evaluation and exposes its value along
 * with an optional raw byte stream and an optional raw content type. Each case evaluates a script
 * through a short-lived DataWeaveCall, wraps the result, and reads it inside try-with-resources so
 * the content is closed. The raw cases vary whether the script attaches a raw binary and a
 * mimeType in its schema, and whether serialization is requested.
 */
package com.garletia.connectivity.linkweave.api.interpreter;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalToCompressingWhiteSpace;
import static org.hamcrest.Matchers.is;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

class ContentTest {

  /**
   * Default config shared by every DataWeaveCall that the helper creates.
   */
  private final ModelInterpreterConfig modelInterpreterConfig = new ModelInterpreterConfig.Builder().build();
  private final DWScriptingEngine dataWeaveEngine = DWScriptingEngine.builder().build();

  @Test
  void get() {
    try (Content c = contentFor("1", false)) {
      assertThat(c.get(), is(1));
    }
  }

  @Test
  void raw() throws IOException {
    try (Content c = contentFor("1", false)) {
      // A plain number carries no raw schema and serialization is off, so both the raw stream and
      // its content type are expected to be empty.
      assertThat(c.raw(), is(Optional.empty()));
      assertThat(c.rawContentType(), is(Optional.empty()));
    }
    try (Content c = contentFor("""
        {messages: ["Hello", "Good bye"]} <~ {raw: "!raw!" as Binary}
        """, false)) {
      try (InputStream s = c.raw().orElseThrow()){
        assertThat(new String(s.readAllBytes(), UTF_8), is("!raw!"));
      }
      // A raw binary without a mimeType gives back the raw bytes but still no content type.
      assertThat(c.rawContentType(), is(Optional.empty()));
    }
    // With serialize set to true, the raw stream is expected to hold the JSON form of the object,
    // and the content type to be application/json.
    try (Content c = contentFor("""
        {messages: ["Hello", "Good bye"]} <~ {raw: "" as Binary {base: "64"}}
        """, true)) {
      try (InputStream s = c.raw().orElseThrow()){
        assertThat(new String(s.readAllBytes(), UTF_8), equalToCompressingWhiteSpace("""
        {
          "messages": [
            "Hello",
            "Good bye"
          ]
        }""") );
      }
      assertThat(c.rawContentType(), is(Optional.of("application/json")));
    }
    try (Content c = contentFor("""
        {messages: ["Hello", "Good bye"]} <~ {mimeType: "application/json; charset=utf-8", raw: "!raw!" as Binary}
        """, false)) {
      try (InputStream s = c.raw().orElseThrow()){
        assertThat(new String(s.readAllBytes(), UTF_8), is("!raw!"));
      }
      // The mimeType is returned exactly as written, charset parameter included.
      assertThat(c.rawContentType(), is(Optional.of("application/json; charset=utf-8")));
    }
    try (Content c = contentFor("""
        {messages: ["Hello", "Good bye"]} <~ {mimeType: null, raw: "!raw!" as Binary}
        """, false)) {
      try (InputStream s = c.raw().orElseThrow()){
        assertThat(new String(s.readAllBytes(), UTF_8), is("!raw!"));
      }
      // A null mimeType gives no content type, the same as leaving mimeType out.
      assertThat(c.rawContentType(), is(Optional.empty()));
    }
  }

  /**
   * The DataWeaveCall is closed before this returns, so the tests read each Content after its call
   * has already been closed.
   */
  private Content contentFor(String scriptText, boolean serialize) {
    try (DataWeaveCall call = new DataWeaveCall(modelInterpreterConfig, dataWeaveEngine)) {
      return new Content(call.eval(scriptText), serialize);
    }
  }

}
