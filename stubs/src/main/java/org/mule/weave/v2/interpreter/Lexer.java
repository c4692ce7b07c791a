// Stand-in for the DataWeave API, which no registry serves: the tokenizer of scripts.
package org.mule.weave.v2.interpreter;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.phase.CompilationException;

/**
 * Splits a script into tokens.
 */
final class Lexer {

  /**
   * The kinds of token.
   */
  enum Kind { NAME, STRING, NUMBER, SYMBOL, EOF }

  /**
   * A token, with the line it starts on.
   */
  record Token(Kind kind, String text, int line) {
    boolean is(String symbol) {
      return (kind == Kind.SYMBOL || kind == Kind.NAME) && text.equals(symbol);
    }
  }

  private static final String[] SYMBOLS = {"---", "???", "%dw", "->", "::", "<~", "++", "==", ">=",
      "{", "}", "[", "]", "(", ")", ",", ":", ".", "?", "^", "@", "=", "<", ">", "+", "-", "*", "/", "|", "&", "!"};

  private Lexer() {
  }

  static List<Token> tokenize(String text) {
    List<Token> tokens = new ArrayList<>();
    int line = 1;
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      if (c == '\n') {
        line++;
        i++;
      } else if (Character.isWhitespace(c)) {
        i++;
      } else if (text.startsWith("//", i)) {
        while (i < text.length() && text.charAt(i) != '\n') {
          i++;
        }
      } else if (c == '"') {
        // A backslash stands for the character after it (\" \\ \$).
        StringBuilder sb = new StringBuilder();
        int j = i + 1;
        while (j < text.length() && text.charAt(j) != c) {
          // A backslash keeps the next character as it is, so "\n" gives the letter n rather than
          // a newline as in DataWeave; single-quoted strings and block comments are not read by
          // this stub either, unlike DataWeave.
          if (text.charAt(j) == '\\' && j + 1 < text.length()) {
            j++;
          }
          sb.append(text.charAt(j));
          j++;
        }
        if (j >= text.length()) {
          throw new CompilationException("Unterminated string at line " + line);
        }
        tokens.add(new Token(Kind.STRING, sb.toString(), line));
        i = j + 1;
      } else if (Character.isDigit(c)) {
        int j = i;
        while (j < text.length() && Character.isDigit(text.charAt(j))) {
          j++;
        }
        if (j + 1 < text.length() && text.charAt(j) == '.' && Character.isDigit(text.charAt(j + 1))) {
          j++;
          while (j < text.length() && Character.isDigit(text.charAt(j))) {
            j++;
          }
        }
        tokens.add(new Token(Kind.NUMBER, text.substring(i, j), line));
        i = j;
      } else if (Character.isLetter(c) || c == '_') {
        int j = i;
        while (j < text.length() && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_')) {
          j++;
        }
        tokens.add(new Token(Kind.NAME, text.substring(i, j), line));
        i = j;
      } else {
        String symbol = null;
        for (String s : SYMBOLS) {
          if (text.startsWith(s, i)) {
            symbol = s;
            break;
          }
        }
        if (symbol == null) {
          throw new CompilationException("Unexpected character '" + c + "' at line " + line);
        }
        tokens.add(new Token(Kind.SYMBOL, symbol, line));
        i += symbol.length();
      }
    }
    tokens.add(new Token(Kind.EOF, "<end of script>", line));
    return tokens;
  }
}
