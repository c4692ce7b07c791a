/*
 * Loads "versioning::Connector" and checks that an operation and a trigger each expose two
 * versions in a NavigableMap keyed by version number. The model returned by a plain name lookup
 * must be the very version-1 object in that map. For the "add" operation, version 1 takes string
 * operands and version 2 numeric ones, while the name and display name stay the same in both.
 */
package com.garletia.connectivity.linkweave.api.model;

import static com.garletia.connectivity.linkweave.api.model.matchers.ObjectFieldMatcher.fieldLike;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.aMapWithSize;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.sameInstance;

import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;
import com.garletia.connectivity.linkweave.api.model.trigger.TriggerModel;
import com.garletia.connectivity.linkweave.connector.TestConnectorModel;

import java.util.List;
import java.util.NavigableMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.mule.weave.v2.api.tooling.ts.NumberType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.StringType;

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
public class VersioningTest extends AbstractConnectivityModelTest {

  /**
   * This initializer runs when the instance is constructed, so linkWeaveLoader must already be set
   * by then. Under the per-class lifecycle, the module is loaded once and shared by both tests.
   */
  private final TestConnectorModel connectorModel =
      linkWeaveLoader.loadModule("versioning::Connector");

  @Test
  void testOperation() {
    final var add = connectorModel.getOperation("add");

    NavigableMap<Integer, ? extends OperationModel> versions = add.getVersions();
    assertThat(versions, aMapWithSize(2));

    // Keys are version numbers starting at 1, not zero-based indexes.
    OperationModel op = versions.get(1);
    assertThat(op.getName(), is("add"));
    assertThat(op.getDisplayName(), is("Add"));
    assertThat(op, sameInstance(add));

    // The data type is cast directly without resolving references, so it must be an ObjectType
    // itself.
    ObjectType inputType = (ObjectType) op.getInputType().getDataType();

    // The order of properties is ignored, but there must be exactly these two fields with these
    // types.
    assertThat(
        List.of(inputType.getProperties()),
        containsInAnyOrder(
            fieldLike("left", StringType.class), fieldLike("right", StringType.class)));

    // Version 2 keeps the name and display name and changes only the operand types.
    op = versions.get(2);
    assertThat(op.getName(), is("add"));
    assertThat(op.getDisplayName(), is("Add"));

    inputType = (ObjectType) op.getInputType().getDataType();

    assertThat(
        List.of(inputType.getProperties()),
        containsInAnyOrder(
            fieldLike("left", NumberType.class), fieldLike("right", NumberType.class)));
  }

  @Test
  void testTrigger() {
    final var getUsersTrigger = connectorModel.getTrigger("getUsersTrigger");

    NavigableMap<Integer, ? extends TriggerModel> versions = getUsersTrigger.getVersions();
    assertThat(versions, aMapWithSize(2));

    TriggerModel t = versions.get(1);
    assertThat(t.getName(), is("getUsersTrigger"));
    assertThat(t.getDisplayName(), is("Get Users Trigger"));
    // As with the operation, the trigger returned by name is the version-1 object itself.
    assertThat(t, sameInstance(getUsersTrigger));

    // For version 2 only the name and display name are checked; its types are not inspected.
    t = versions.get(2);
    assertThat(t.getName(), is("getUsersTrigger"));
    assertThat(t.getDisplayName(), is("Get Users Trigger"));
  }
}
