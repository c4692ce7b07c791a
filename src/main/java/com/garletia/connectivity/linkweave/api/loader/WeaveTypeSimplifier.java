/*
 * Rewrites a DataWeave type into concrete form. It replaces references, type selectors and
 * intersections with what they resolve to, merges unions, and rebuilds objects and arrays around
 * simplified parts. simplifyWeaveType dispatches on the type's class and calls into
 * resolveObjectType and resolveIntersection, which recurse back into simplifyWeaveType for
 * property values and members. After each rewrite, preserveMetadata copies the original's metadata
 * onto the result. A per-thread set of reference names on the current path stops endless recursion
 * through self-referencing types.
 */
package com.garletia.connectivity.linkweave.api.loader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.parser.phase.listener.ParsingNotificationManager;
import org.mule.weave.v2.ts.ArrayType;
import org.mule.weave.v2.ts.IntersectionType;
import org.mule.weave.v2.ts.KeyValuePairType;
import org.mule.weave.v2.ts.Metadata;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.SimpleReferenceType;
import org.mule.weave.v2.ts.TypeHelper;
import org.mule.weave.v2.ts.TypeSelectorType;
import org.mule.weave.v2.ts.UnionType;
import org.mule.weave.v2.ts.WeaveType;

import scala.collection.JavaConverters;

public class WeaveTypeSimplifier {

  /**
   * Names of the references being resolved on the current path.
   */
  private static final ThreadLocal<Set<String>> RESOLVING = ThreadLocal.withInitial(HashSet::new);

  private WeaveTypeSimplifier() {}

  /**
   * Entry point for DWType values; the argument must be a WeaveType, or the cast fails.
   */
  public static DWType simplifyWeaveType(DWType weaveType) {
    return simplifyWeaveType((WeaveType)weaveType);
  }

  /**
   * Intersections are simplified a second time because resolving them can produce an object whose
   * properties still need simplifying. A reference met again inside its own resolution, as in a
   * recursive type, is kept as it is.
   */
  public static WeaveType simplifyWeaveType(WeaveType weaveType) {
    if (weaveType instanceof ObjectType) {
      return preserveMetadata(resolveObjectType(weaveType), weaveType);
    } else if (weaveType instanceof IntersectionType) {
      return simplifyWeaveType(preserveMetadata(resolveIntersection(weaveType), weaveType));
    } else if (weaveType instanceof SimpleReferenceType) {
      String name = ((SimpleReferenceType) weaveType).getReferenceFQName();
      // add returns false when the name is already on the path. A reference met again while its
      // own resolution is under way, such as a property that refers back to its enclosing type, is
      // therefore returned unresolved.
      if (!RESOLVING.get().add(name)) {
        return weaveType;
      }
      try {
        WeaveType resolvedType = ((SimpleReferenceType) weaveType).resolveType();
        return preserveMetadata(simplifyWeaveType(resolvedType), weaveType);
      } finally {
        // Removing the name in finally lets occurrences of the same reference outside this path
        // still resolve, even when resolution throws.
        RESOLVING.get().remove(name);
      }
    } else if (weaveType instanceof UnionType) {
      // The union is handed to TypeHelper.resolveUnion without its members first being simplified
      // by this class.
      var typeHelper = new TypeHelper(new ParsingNotificationManager());
      return preserveMetadata(typeHelper.resolveUnion(weaveType), weaveType);
    } else if (weaveType instanceof TypeSelectorType) {
      return preserveMetadata(simplifyWeaveType(((TypeSelectorType) weaveType).resolveType()), weaveType);
    } else if (weaveType instanceof ArrayType) {
      var typeHelper = new TypeHelper(new ParsingNotificationManager());
      // The array's own metadata is copied onto the simplified item type, and the rebuilt
      // ArrayType wraps that item. If no item type is found, get on the empty Option throws.
      WeaveType of = typeHelper.getArrayType(weaveType)
          .map(t -> preserveMetadata(simplifyWeaveType(t), weaveType)).get();
      return new ArrayType(of);
    } else {
      return weaveType;
    }

  }

  /**
   * Metadata already on the result wins: only names it lacks are copied from the original, and the
   * same result object is returned. Example: a result with format and an original with format and
   * typeId gains only typeId.
   */
  public static WeaveType preserveMetadata(WeaveType weaveType, WeaveType originalWeaveType) {
    Set<String> names = new HashSet<>();
    for (DWMetadata metadata : weaveType.getTypeMetadata()) {
      names.add(metadata.getName());
    }
    for (DWMetadata metadata : originalWeaveType.getTypeMetadata()) {
      if (!names.contains(metadata.getName())) {
        weaveType.withMetadata((Metadata)metadata);
      }
    }
    return weaveType;
  }


  /**
   * Each property keeps its key, optional and repeated flags and its own metadata around a
   * simplified value, and the object's flags and metadata are carried over. Non-objects pass
   * through unchanged.
   */
  private static WeaveType resolveObjectType(WeaveType weaveType) {
    if (weaveType instanceof ObjectType) {
      var objectType = (ObjectType) weaveType;
      List<KeyValuePairType> newProperties = Arrays.stream(objectType.getProperties())
          .map(KeyValuePairType.class::cast)
          .map((kv) -> (KeyValuePairType) preserveMetadata(new KeyValuePairType(kv.key(), simplifyWeaveType(kv.value()), kv.optional(), kv.repeated()), kv))
          .toList();

      WeaveType resultObjectType = new ObjectType(JavaConverters.asScalaBuffer(newProperties).toList(), objectType.isClosed(), objectType.isOrdered());

      for (DWMetadata metadata : objectType.getTypeMetadata()) {
        resultObjectType = resultObjectType.withMetadata((Metadata)metadata);
      }
      return resultObjectType;
    } else {
      return weaveType;
    }
  }
  /**
   * Members are simplified before TypeHelper merges them; a non-intersection is returned
   * unchanged.
   */
  public static WeaveType resolveIntersection(WeaveType weaveType) {
    if (!(weaveType instanceof IntersectionType))
      return weaveType;

    List<WeaveType> intersectionTypesList = new ArrayList<>();
    for (DWType wt : ((IntersectionType)weaveType).intersectionOf()) {
      intersectionTypesList.add(simplifyWeaveType((WeaveType) wt));
    }

    var helper = new TypeHelper(new ParsingNotificationManager());

    return helper.resolveIntersection(JavaConverters.asScalaBuffer(intersectionTypesList).toList());

  }
}
