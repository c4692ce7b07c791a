// Stand-in for the DataWeave API, which no registry serves: the String type.
package org.mule.weave.v2.api.tooling.ts;

import java.util.Optional;

public interface StringType extends DWType {

  /**
   * The literal's text for a literal type such as "a", empty for any string.
   */
  Optional<String> getValue();
}
