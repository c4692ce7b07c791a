package com.garletia.connectivity.linkweave.api.loader;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.annotation.AnnotationProcessor;

/**
 * Collects the reference of every declaration carrying the annotation it is registered for, e.g.
 * {@code a::Operations::getAccounts}, in the order the parser hands them over.
 */
public class ReferencesAnnotationProcessor implements AnnotationProcessor {

  private final List<String> references = new ArrayList<>();

  @Override
  public void process(String moduleName, String declarationName) {
    references.add(moduleName + "::" + declarationName);
  }

  public List<String> getReferences() {
    return references;
  }
}
