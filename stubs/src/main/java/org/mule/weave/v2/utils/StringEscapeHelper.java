// Stand-in for the DataWeave API, which no registry serves: quoting and unquoting of keys.
package org.mule.weave.v2.utils;

import java.util.Set;
import java.util.regex.Pattern;

import org.mule.weave.v2.parser.location.WeaveLocation;

/**
 * Decides when an object key or selector must be quoted, and reads quoted strings back.
 */
public class StringEscapeHelper {

  private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

  private static final Set<String> KEYWORDS = Set.of(
      "and", "as", "case", "default", "do", "else", "false", "fun", "if", "import", "is", "match",
      "not", "ns", "null", "or", "true", "type", "unless", "update", "using", "var");

  private StringEscapeHelper() {
  }

  /**
   * A key must be quoted unless it is an identifier that is not a keyword.
   */
  public static boolean keyRequiresQuotes(String key) {
    return !IDENTIFIER.matcher(key).matches() || KEYWORDS.contains(key);
  }

  /**
   * Drops the surrounding quotes, when present, and resolves backslash escapes: n, r and t, u with
   * four hex digits, and a backslash before any other character stands for that character.
   */
  public static String unescapeString(String value, char quote, WeaveLocation location) {
    String s = value;
    if (s.length() >= 2 && s.charAt(0) == quote && s.charAt(s.length() - 1) == quote) {
      s = s.substring(1, s.length() - 1);
    }
    StringBuilder result = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c != '\\') {
        result.append(c);
        continue;
      }
      if (++i == s.length()) {
        throw new IllegalArgumentException("Unterminated escape in " + value + " at " + location);
      }
      char escaped = s.charAt(i);
      switch (escaped) {
        case 'n' -> result.append('\n');
        case 'r' -> result.append('\r');
        case 't' -> result.append('\t');
        case 'u' -> {
          if (i + 4 >= s.length()) {
            throw new IllegalArgumentException("Invalid unicode escape in " + value + " at " + location);
          }
          result.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
          i += 4;
        }
        default -> result.append(escaped);
      }
    }
    return result.toString();
  }
}
