// Stand-in for the DataWeave API, which no registry serves: a written script result.
package org.mule.weave.v2.runtime.api;

import org.jspecify.annotations.Nullable;

/**
 * The result of a script written in a format.
 */
public class DWResult {

  private final @Nullable Object content;

  /**
   * @param content the written content.
   */
  public DWResult(@Nullable Object content) {
    this.content = content;
  }

  /**
   * @return the Java value ({@code application/java}) or text ({@code application/json}).
   */
  public @Nullable Object getContent() {
    return content;
  }
}
