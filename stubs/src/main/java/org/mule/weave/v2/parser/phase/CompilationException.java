// Stand-in for the DataWeave API, which no registry serves: a failure while a script compiles.
package org.mule.weave.v2.parser.phase;

/**
 * A failure while a script compiles, such as a name that resolves to nothing.
 */
public class CompilationException extends RuntimeException {

  /**
   * @param message the message.
   */
  public CompilationException(String message) {
    super(message);
  }
}
