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
   * Drops the surrounding quotes, when present; a backslash stands for the character after it.
   */
  public static String unescapeString(String value, char quote, WeaveLocation location) {
    String s = value;
    if (s.length() >= 2 && s.charAt(0) == quote && s.charAt(s.length() - 1) == quote) {
      s = s.substring(1, s.length() - 1);
    }
    StringBuilder result = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == '\\' && ++i == s.length()) {
        throw new IllegalArgumentException("Unterminated escape in " + value + " at " + location);
      }
      result.append(s.charAt(i));
    }
    return result.toString();
  }
}
