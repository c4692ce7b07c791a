package com.garletia.connectivity.linkweave.api.model;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.mule.weave.v2.utils.StringEscapeHelper;

/**
 * Builds model references, which are DataWeave selector expressions.
 */
public class ModelReferenceOperations {

  private ModelReferenceOperations() {}

  /**
   * Joins the segments with dots. A segment that DataWeave cannot take as a bare key (a keyword,
   * or one holding a space, a quote or a dollar sign) is quoted, with backslash, quote and dollar
   * escaped. Example: ("we", "support $") gives {@code we."support \$"}.
   */
  public static String innerFieldReference(String... segments) {
    return Arrays.stream(segments)
        .map(segment -> StringEscapeHelper.keyRequiresQuotes(segment)
            ? "\"" + segment.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$") + "\""
            : segment)
        .collect(Collectors.joining("."));
  }
}
