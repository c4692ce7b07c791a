// Stand-in for the DataWeave API, which no registry serves: a type that refers to another one.
package org.mule.weave.v2.ts;

import java.util.function.Supplier;

import org.mule.weave.v2.parser.location.WeaveLocation;

/**
 * A named type that stands for its target. It prints as its name.
 */
public class ReferenceType extends WeaveType implements org.mule.weave.v2.api.tooling.ts.ReferenceType {

  private final String name;
  private final Supplier<WeaveType> target;

  /**
   * The target is asked for on each resolution, so it may be declared after the reference.
   */
  protected ReferenceType(String name, Supplier<WeaveType> target) {
    this.name = name;
    this.target = target;
  }

  @Override
  public WeaveType resolveType() {
    return target.get();
  }

  @Override
  public String getReferenceTypeName() {
    return name;
  }

  /**
   * The name, prefixed with its module when the reference has a location: {@code a::B::Name}.
   */
  @Override
  public String getReferenceFQName() {
    WeaveLocation location = getLocation();
    return location == null ? name : location.resourceName().name() + "::" + name;
  }

  @Override
  public String getBaseType() {
    return resolveType().getBaseType();
  }

  @Override
  public String toString() {
    return name;
  }
}
