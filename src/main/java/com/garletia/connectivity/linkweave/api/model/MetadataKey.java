package com.garletia.connectivity.linkweave.api.model;

/**
 * The metadata keys that the library reads from DataWeave types. Each key is the name given to
 * the annotation with {@code @Metadata(key = ...)} in the connector's modules.
 */
public enum MetadataKey {

  METADATA_PROVIDER("metadataProvider"),
  VALUE_PROVIDER("valueProvider"),
  WITH("with"),
  SEMANTIC_TERMS("semanticTerms"),
  DESCRIPTION("description"),
  LABEL("label"),
  HELP_TEXT("helpText"),
  FORMAT("format"),
  MIN_SIZE("minSize"),
  MAX_SIZE("maxSize"),
  DEFAULT_VALUE("defaultValue"),
  TYPE_ID("typeId"),
  ENUM_VALUES("enumValues"),
  ENUM_LABELS("enumLabels"),
  DISCRIMINATOR("discriminator"),
  HIDDEN("hidden"),
  TEMPLATE("template");

  private final String key;

  MetadataKey(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }
}
