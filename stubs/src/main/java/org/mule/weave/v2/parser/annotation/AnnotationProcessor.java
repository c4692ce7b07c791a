// Stand-in for the DataWeave API, which no registry serves: the hook that handles annotated declarations.
package org.mule.weave.v2.parser.annotation;

/**
 * Handed each declaration or object field that carries the annotation the processor is registered for, in a compiled
 * script and in every module it imports.
 */
public interface AnnotationProcessor {

  /**
   * @param moduleName      the fully qualified name of the declaring module, such as {@code a::b::C}.
   * @param declarationName the name of the annotated {@code var} or {@code annotation}, or for an annotated
   *                        field of an object literal its dotted path from its {@code var}, such as {@code ops.hello}.
   */
  void process(String moduleName, String declarationName);
}
