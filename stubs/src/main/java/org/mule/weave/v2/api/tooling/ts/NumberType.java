// Stand-in for the DataWeave API, which no registry serves: the Number type.
package org.mule.weave.v2.api.tooling.ts;

import java.util.Optional;

public interface NumberType extends DWType {

  /**
   * The literal's text for a literal type such as 1, empty for any number.
   */
  Optional<String> getValue();
}
