/*
 * Parses, renders and applies slash-separated paths of field names, where any component may be
 * flagged as an array component. create feeds the text one code point at a time into a small state
 * machine that collects components, quotes and "[*]" suffixes. toString writes the same syntax
 * back, so its output parses to an equal selector. evaluateOn walks a DataWeave type field by
 * field, stepping into array element types, and resolve appends a relative selector onto this one.
 */
package com.garletia.connectivity.linkweave.api.model.provider;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.util.DWTypeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.IntConsumer;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.IntersectionType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;

/**
 * A path in an XPath-like selector on object fields.
 * <p>
 * A component of the path may be terminated with the <code>[*]</code> suffix, which marks the component
 * as an array component.
 */
public class ObjectFieldSelector extends TypeReferenceExpression {

  public static final String ARRAY_ELEMENT_MARKER = "[*]";
  /**
   * Components in order, without quotes or the "[*]" suffix; each index lines up with the same
   * index in arrayMarkers.
   */
  private final String[] path;
  /// Which path components are array components
  private final boolean[] arrayMarkers;

  /**
   * True when the text did not start with "/"; toString writes a leading "/" only when this is
   * false.
   */
  private final boolean relative;

  /**
   * Every component starts without an array marker.
   */
  public ObjectFieldSelector(boolean relative, String... path) {
    this.relative = relative;
    this.path = Objects.requireNonNull(path).clone();
    this.arrayMarkers = new boolean[this.path.length];
  }

  /**
   * Both arrays are copied, so later changes by the caller do not reach this selector.
   */
  public ObjectFieldSelector(boolean relative, String[] path, boolean[] arrayMarkers) {
    this.relative = relative;
    this.path = Objects.requireNonNull(path).clone();
    this.arrayMarkers = Objects.requireNonNull(arrayMarkers).clone();
    if (this.path.length != this.arrayMarkers.length) {
      throw new IllegalArgumentException("path and arrayMarkers arrays must have the same length");
    }
  }

  public ObjectFieldSelector(boolean relative, List<String> path) {
    this(relative, path.toArray(String[]::new));
  }

  public String[] getPath() {
    return path;
  }

  public boolean isRelative() {
    return relative;
  }

  public boolean hasArrayMarker(int componentIndex) {
    return arrayMarkers[componentIndex];
  }


  /**
   * START looks only at the first code point, MAYBE_QUOTE_END follows a quote inside a quoted run,
   * and the three bracket states accept exactly "[", "*" and "]" in that order.
   */
  private enum Status {
    START,
    NORMAL,
    IN_QUOTE,
    MAYBE_QUOTE_END,
    AFTER_OPEN_BRACKET,
    AFTER_STAR,
    AFTER_CLOSE_BRACKET,
  }

  public static ObjectFieldSelector create(String value) {
    if (Objects.requireNonNull(value, "Value cannot be null").isBlank()) {
      throw new IllegalArgumentException("Value cannot be empty");
    }
    SelectorParser parser = new SelectorParser();
    value.codePoints().forEachOrdered(parser);
    // Input may end right after a closing quote, which is a complete quoted component. For
    // example, "'a/b'" ends in this state and yields the single component "a/b".
    if (parser.status == Status.MAYBE_QUOTE_END) {
      parser.status = Status.NORMAL;
    }
    if (parser.status == Status.IN_QUOTE) {
      throw new IllegalArgumentException("Never closed quote in path: " + value);
    }
    if (parser.status == Status.AFTER_OPEN_BRACKET || parser.status == Status.AFTER_STAR) {
      throw new IllegalArgumentException("Unclosed '[' in path: " + value);
    }
    return parser.toSelector();
  }

  public static ObjectFieldSelector create(boolean relative, List<?> path) {
    // Each element must be a String; any other element makes the cast throw ClassCastException.
    return new ObjectFieldSelector(relative, path.stream().map(o -> (String) o).toArray(String[]::new));
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    if (!relative) {
      sb.append('/');
    }
    for (int i = 0; i < path.length; i++) {
      if (i > 0) {
        // A component that ends in "[*]" is followed by "." instead of "/", and the parser accepts
        // either after "]". For example, absolute path [a, b] with markers [true, false] renders
        // as "/a[*].b".
        sb.append(arrayMarkers[i - 1] ? '.' : '/');
      }
      String component = path[i];

      // Quotes inside a quoted component are doubled, and the parser reads them back as one quote,
      // so "it's" becomes "'it''s'".
      sb.append(needsQuoting(component)
          ? "'" + component.replace("'", "''") + "'"
          : component);

      if (arrayMarkers[i]) {
        sb.append(ARRAY_ELEMENT_MARKER);
      }
    }
    return sb.toString();
  }

  /**
   * Whether the given component must be quoted when rendered by {@link #toString()}.
   * <p>
   * A component must be quoted if it contains a raw <code>/</code> (the path separator),
   * a raw <code>'</code> (the quote character) or a <code>[</code> character.
   * <p>
   * This ensures that {@link #toString()} returns a valid input for {@link #create(String)}.
   */
  private static boolean needsQuoting(String component) {
    return component.indexOf('/') >= 0 || component.indexOf('\'') >= 0 || component.indexOf('[') >= 0;
  }

  public Optional<DWType> evaluateOn(DWType type) {
    DWType value = type;
    int i = 0;
    for (; i < path.length; i++) {
      String fieldName = path[i];
      // type is reassigned on each step to the resolved type of the previous field, so each lookup
      // goes one level deeper.
      value = DWTypeUtils.getFieldByNameResolvingStructure(type, fieldName)
          .map(KeyValuePairType::getValue)
          .orElse(null);
      if (value == null) {
        return Optional.empty();
      }
      type = TypeUtils.resolveReferenceType(value);
      // Array fields are stepped through to their element type whatever the array markers say;
      // this method does not read them.
      if (type instanceof ArrayType arrayType) {
        type = TypeUtils.resolveReferenceType(arrayType.arrayOf());
      }

      // Descent stops at the first type that is not an object. That counts as success only if it
      // happens on the last component.
      if (!(type instanceof ObjectType) && !(type instanceof IntersectionType)) {
        break;
      }
    }
    // Returns the declared type of the last field found, before any reference or array resolution.
    // An empty path returns the input type, since 0 >= -1. For example, path [a, b] where a is a
    // string breaks at i = 0, and 0 < 1 gives empty.
    return i >= path.length - 1 ? Optional.of(value) : Optional.empty();
  }

  public ObjectFieldSelector resolve(ObjectFieldSelector other) {
    // An absolute selector replaces this path entirely.
    if (!other.isRelative()) {
      return other;
    }
    String[] otherPath = other.getPath();
    // For example, "/a" resolved with "b[*]" gives absolute path [a, b] with markers [false,
    // true], which renders as "/a/b[*]".
    String[] newPath = new String[this.path.length + otherPath.length];
    boolean[] newMarkers = new boolean[this.path.length + otherPath.length];
    System.arraycopy(this.path, 0, newPath, 0, this.path.length);
    System.arraycopy(this.arrayMarkers, 0, newMarkers, 0, this.path.length);
    System.arraycopy(otherPath, 0, newPath, this.path.length, otherPath.length);
    System.arraycopy(other.arrayMarkers, 0, newMarkers, this.path.length, otherPath.length);
    // The result keeps this selector's relativity, whatever the other one was.
    return new ObjectFieldSelector(this.relative, newPath, newMarkers);
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (!(o instanceof ObjectFieldSelector that)) return false;
    return relative == that.relative
        && Arrays.equals(path, that.path)
        && Arrays.equals(arrayMarkers, that.arrayMarkers);
  }

  @Override
  public int hashCode() {
    // XOR with -1 flips all bits for relative selectors, which stays consistent with equals.
    return Arrays.hashCode(path) ^ Arrays.hashCode(arrayMarkers) ^ (relative ? -1 : 0);
  }

  private static class SelectorParser implements IntConsumer {
    private final List<String> path = new ArrayList<>();
    // Whether each committed component carries an array marker.
    private final List<Boolean> arrayMarkers = new ArrayList<>();
    Status status = Status.START;
    private final StringBuilder sb = new StringBuilder();
    private boolean relative = true;

    @Override
    public void accept(int ch) {
      switch (status) {
        case START -> {
          status = Status.NORMAL;
          if (ch == '/') {
            relative = false;
          } else {
            // The first code point is handled again as NORMAL so that it is not lost.
            accept(ch);
          }
        }
        case NORMAL -> {
          switch (ch) {
            case '\'' -> status = Status.IN_QUOTE;
            // A "/" outside quotes ends the component. "." acts as a separator only after "[*]"
            // and is otherwise kept as part of the name.
            case '/' -> commitComponent(false);
            case '[' -> status = Status.AFTER_OPEN_BRACKET;
            default -> sb.appendCodePoint(ch);
          }
        }
        case IN_QUOTE -> {
          if (ch == '\'') {
            status = Status.MAYBE_QUOTE_END;
          } else {
            sb.appendCodePoint(ch);
          }
        }
        case MAYBE_QUOTE_END -> {
          if (ch == '\'') {
            // Two quotes in a row inside a quoted run stand for one literal quote.
            sb.append('\'');
            status = Status.IN_QUOTE;
          } else {
            status = Status.NORMAL;
            // Any other code point closes the quote and is handled as plain text, so more of the
            // same component may follow. For example, "'a/'b" gives "a/b".
            accept(ch);
          }
        }
        case AFTER_OPEN_BRACKET -> {
          if (ch == '*') {
            status = Status.AFTER_STAR;
          } else {
            throw new IllegalArgumentException("Expected '*' after '[' in path; got '" + new String(Character.toChars(ch)) + "'");
          }
        }
        case AFTER_STAR -> {
          if (ch == ']') {
            // The component is committed here, so the "/" or "." that follows only moves the state
            // on and must not commit it again.
            commitComponent(true);
            status = Status.AFTER_CLOSE_BRACKET;
          } else {
            throw new IllegalArgumentException("Expected ']' after '[*' in path; got '" + new String(Character.toChars(ch)) + "'");
          }
        }
        case AFTER_CLOSE_BRACKET -> {
          switch (ch) {
            case '.', '/' -> status = Status.NORMAL;
            default -> throw new IllegalArgumentException("Expected '.' or '/' after '[*]' in path; got '" + new String(Character.toChars(ch)) + "'");
          }
        }
        default -> throw new IllegalStateException("Unknown status: " + status);
      }
    }

    private void commitComponent(boolean hasArrayMarker) {
      this.path.add(sb.toString());
      this.arrayMarkers.add(hasArrayMarker);
      sb.setLength(0);
    }

    private ObjectFieldSelector toSelector() {
      // Pending text is committed only when it is not empty, so a trailing "/" or "[*]" adds no
      // empty component.
      if (!sb.isEmpty()) {
        commitComponent(false);
      }

      boolean[] markers = new boolean[arrayMarkers.size()];
      for (int i = 0; i < markers.length; i++) {
        markers[i] = arrayMarkers.get(i);
      }
      return new ObjectFieldSelector(relative, path.toArray(new String[0]), markers);
    }
  }
}
