/*
 * Checks that a script importing modules::Contacts sees the module's declarations both in type
 * inference and at run time. A fresh engine infers the script's type: greeting is a string, and
 * contact is a reference to modules::Contacts::Contact, whose name field has the label Full name.
 * The same script is then compiled and written as application/java, and the result must equal
 * nested Java maps.
 */
package com.garletia.connectivity.linkweave.internal.dataweave;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.util.DWTypeUtils;

import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.SimpleReferenceType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.model.ServiceManager;
import org.mule.weave.v2.runtime.api.DWScriptingBindings;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

/**
 * A script that imports modules/Contacts.dwl gets the types and values its declarations say.
 */
class ImportedModuleTest {

  /**
   * The script imports every declaration of the module and builds an object from its function and
   * var.
   */
  private static final String SCRIPT = """
      import * from modules::Contacts
      ---
      {greeting: greet(defaultContact), contact: defaultContact}""";

  @Test
  void importedDeclarationsGiveTheirTypesAndValues() {
    DWScriptingEngine engine = DWScriptingEngine.builder().build();

    // get fails the test if no type can be inferred.
    ObjectType type = assertInstanceOf(ObjectType.class, engine.inferDWTypeOf(SCRIPT).get());
    // The function's declared return type, and the var's declared type as a reference to the module's type,
    // whose annotated field carries the label.
    assertInstanceOf(StringType.class, DWTypeUtils.requireFieldByName(type, "greeting").getValue());
    var contact = assertInstanceOf(SimpleReferenceType.class, DWTypeUtils.requireFieldByName(type, "contact").getValue());
    // The reference is given in module::Type form.
    assertThat(TypeUtils.weaveTypeToModelReference(contact), is("modules::Contacts::Contact"));
    // resolveType follows the reference to the module's object type, which holds the annotated
    // field.
    var name = DWTypeUtils.requireFieldByName((ObjectType) contact.resolveType(), "name").getValue();
    assertThat(MetadataUtils.getLabel(name), is(Optional.of("Full name")));

    // Runs with empty bindings and a default service manager; application/java output gives plain
    // Java maps and values.
    Object value = engine.compileDWScript(SCRIPT)
        .writeDWResult(DWScriptingBindings.builder().build(), ServiceManager.apply(), "application/java").getContent();
    assertThat(value, is(Map.of("greeting", "Hello Ann", "contact", Map.of("name", "Ann", "age", 41))));
  }
}
