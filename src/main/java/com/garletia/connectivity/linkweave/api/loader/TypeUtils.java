/*
 * Turns provider results, nested maps whose "type" entry names Object, Array, Union,
 * ExtendedObject or a primitive, into DataWeave types, and offers lookups over DataWeave types.
 * translate walks the map recursively, building object fields through asKeyValuePairTypes and
 * primitive types through PRIMITIVE_TYPE_MAPPING, and attaches enum, format, type id and
 * annotation data as metadata. The translator function is consulted only to fetch the base object
 * of an ExtendedObject. The lookup side unwraps references with resolveReferenceType before
 * reading function signatures, object properties or operation results, and
 * weaveTypeToModelReference turns a type's location into a reference string. All fields are static
 * and final, and the private constructor prevents instantiation.
 */
package com.garletia.connectivity.linkweave.api.loader;

import com.garletia.connectivity.linkweave.api.model.MetadataKey;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.util.DWTypeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.FunctionType;
import org.mule.weave.v2.api.tooling.ts.IntersectionType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ReferenceType;
import org.mule.weave.v2.api.tooling.ts.TypeSelectorType;
import org.mule.weave.v2.api.tooling.ts.UnionType;
import org.mule.weave.v2.parser.ast.QName;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.parser.location.WeaveLocation;
import org.mule.weave.v2.ts.ArrayMetadataValue;
import org.mule.weave.v2.ts.ArrayType;
import org.mule.weave.v2.ts.BooleanType;
import org.mule.weave.v2.ts.KeyType;
import org.mule.weave.v2.ts.LiteralMetadataValue;
import org.mule.weave.v2.ts.Metadata;
import org.mule.weave.v2.ts.MetadataValue;
import org.mule.weave.v2.ts.NameType;
import org.mule.weave.v2.ts.NullType;
import org.mule.weave.v2.ts.NumberType;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.SimpleReferenceType;
import org.mule.weave.v2.ts.StringType;
import org.mule.weave.v2.ts.WeaveType;
import org.mule.weave.v2.utils.StringEscapeHelper;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

public class TypeUtils {

  /**
   * Keys read from a primitive type's provider map: an optional format string and an optional list
   * of enum entries.
   */
  private static final String FORMAT_KEY = "format";
  private static final String VALUES_KEY = "values";

  /**
   * Shared empty object type returned by emptyObject, built with no properties and both boolean
   * flags false, unlike translated Object types, which pass true for both.
   */
  private static final org.mule.weave.v2.api.tooling.ts.ObjectType EMPTY_OBJECT
      = new ObjectType(emptySeq(), false, false);

  /**
   * Builders for the primitive type names accepted by translate, each given the whole provider
   * map. String and Number attach format metadata first, then enum values and labels, carrying
   * forward the type returned by each withMetadata call. Boolean and Null ignore the map.
   */
  private static final Map<String, Function<Map<?, ?>, DWType>> PRIMITIVE_TYPE_MAPPING = Map.of(
      "String", map -> {
        // A missing values entry yields null, which getEnumsMetadatas treats as no enum.
        List<?> values = (List<?>) map.get(VALUES_KEY);
        WeaveType stringType = new StringType(Option.empty());
        List<Metadata> metadatas = new ArrayList<>();
        getFormat(map).ifPresent(metadatas::add);
        metadatas.addAll(getEnumsMetadatas(values));
        for (Metadata metadata : metadatas) {
          stringType = stringType.withMetadata(metadata);
        }
        return stringType;
      },
      "Number", map -> {
        List<?> values = (List<?>) map.get(VALUES_KEY);
        WeaveType numberType = new NumberType(Option.empty());
        List<Metadata> metadatas = new ArrayList<>();
        getFormat(map).ifPresent(metadatas::add);
        metadatas.addAll(getEnumsMetadatas(values));
        for (Metadata metadata : metadatas) {
          numberType = numberType.withMetadata(metadata);
        }
        return numberType;
      },
      "Boolean", map -> new BooleanType(Option.empty(), null),
      "Null", map -> new NullType()
  );

  /**
   * Empty when the map has no format entry; otherwise the format string becomes a String literal
   * stored under the FORMAT key. A non-string format fails the cast.
   */
  private static Optional<Metadata> getFormat(Map<?, ?> map) {
    return Optional.ofNullable((String) map.get(FORMAT_KEY))
        .map(format -> new LiteralMetadataValue(format, new StringType(Option.empty()), null))
        .map(value -> new Metadata(MetadataKey.FORMAT.getKey(), value, null));
  }

  /**
   * Each entry is a map with a value and an optional label; the label falls back to the value's
   * string form, so a null value without a label is labeled "null". Example: [{value: 1}, {value:
   * "a", label: "A"}] gives enum values [1 as Number, "a" as String] and labels ["1", "A"].
   */
  private static List<Metadata> getEnumsMetadatas(@Nullable List<?> values) {
    // No values list means no enum metadata at all, not even labels.
    if (values == null) {
      return new ArrayList<>();
    }
    List<String> enumLabels = new ArrayList<>();
    List<@Nullable Object> enumValues = new ArrayList<>();
    for (Object o : values) {
      var v = (Map<?, ?>) o;
      Object value = v.get("value");
      enumValues.add(value);
      enumLabels.add(Objects.requireNonNullElseGet((String) v.get("label"),
          () -> Objects.toString(value)));
    }
    List<Metadata> metadatas = new ArrayList<>();
    // Enum values are added only when there is at least one entry, while the labels entry below is
    // added even for an empty list.
    if (!enumValues.isEmpty()) {
      var valueList = enumValues.stream()
          .map(value -> {
            // A null value has no class to map, so it becomes an empty-string literal typed Null.
            if (value == null) {
              return new LiteralMetadataValue("", new NullType(), null);
            }
            // A value whose class is not Boolean, Integer, Float, Double or String makes
            // createLiteralMetadataValue throw.
            return createLiteralMetadataValue(value.toString(), value.getClass());
          })
          .map(MetadataValue.class::cast)
          .toList();
      metadatas.add(new Metadata(MetadataKey.ENUM_VALUES.getKey(), createArrayMetadataValue(valueList), null));
    }
    // Labels are stored as untyped literals, unlike the typed values above.
    var labelMetadataValues = enumLabels.stream()
        .map(label -> new LiteralMetadataValue(label, null, null))
        .map(MetadataValue.class::cast)
        .toList();
    metadatas.add(new Metadata(MetadataKey.ENUM_LABELS.getKey(), createArrayMetadataValue(labelMetadataValues), null));
    return metadatas;
  }

  /**
   * Wraps the Java list as a Scala sequence, as ArrayMetadataValue expects.
   */
  private static ArrayMetadataValue createArrayMetadataValue(List<MetadataValue> valueList) {
    return new ArrayMetadataValue(JavaConverters.asScalaBuffer(valueList).seq(), null);
  }

  /**
   * Chooses the literal's type by the Java class name of the raw value. Integer, Float and Double
   * all map to Number; any other class, Long included, raises a RuntimeException.
   */
  private static LiteralMetadataValue createLiteralMetadataValue(String value, Class<?> type) {
    WeaveType t;
    switch(type.getName()) {
      case "java.lang.Boolean" -> t = new BooleanType(Option.empty(), null);
      case "java.lang.Integer", "java.lang.Float", "java.lang.Double" -> t = new NumberType(Option.empty());
      case "java.lang.String" -> t = new StringType(Option.empty());
      default -> throw new RuntimeException(String.format("There is no handling for the class %s when creating a LiteralMetadataValue", type.getName()));
    }
    return new LiteralMetadataValue(value, t, null);
  }

  private TypeUtils() {
  }

  /**
   * References are unwrapped first, so a reference to a function type is accepted. Anything else
   * after unwrapping raises IllegalStateException naming its class.
   */
  public static FunctionType resolveFunctionType(DWType weaveType) {
    weaveType = resolveReferenceType(weaveType);
    if (weaveType instanceof FunctionType) {
      return (FunctionType) weaveType;
    } else {
      throw new IllegalStateException("Inferred type should be a function type instead it is a "
                                          + weaveType.getClass().getName());
    }
  }

  /**
   * Follows references one level per call until it reaches a type that is not a ReferenceType.
   */
  public static DWType resolveReferenceType(DWType weaveType) {
    if (weaveType instanceof ReferenceType) {
      var referenceType = (ReferenceType) weaveType;
      return resolveReferenceType(referenceType.resolveType());
    } else {
      return weaveType;
    }
  }

  /**
   * Only the first parameter counts as the input. A function with no parameters raises
   * IllegalStateException, which includes its location.
   */
  public static TypeModel inputType(FunctionType functionType) {
    return Stream.of(functionType.getParameters()).findFirst().map(functionTypeParameter -> new TypeModel.Builder()
        .withDataType(functionTypeParameter.getType())
        .build()).orElseThrow(() -> new IllegalStateException(
        "Invalid function definition, there should be at least one input type parameter: " + functionType.getLocation()));
  }

  /**
   * Returns null for a type with no location or one in the anonymous resource. A simple reference
   * gives "resource::refName"; types that are neither references nor selectors give the resource
   * name alone.
   */
  public static @Nullable String weaveTypeToModelReference(DWType dataWeaveType) {
    if (dataWeaveType.getLocation() == null) {
      return null;
    }
    String resourceName = ((WeaveLocation) dataWeaveType.getLocation()).resourceName().name();
    if (NameIdentifier.ANONYMOUS_NAME().name().equals(resourceName)) {
      return null;
    }
    if (dataWeaveType instanceof SimpleReferenceType) {
      SimpleReferenceType referenceType = (SimpleReferenceType) dataWeaveType;
      return resourceName + "::" + referenceType.refName();
    } else if (dataWeaveType instanceof TypeSelectorType) {
      TypeSelectorType typeSelectorType = (TypeSelectorType) dataWeaveType;
      // For the concrete selector class, the result is the selected type's own reference plus "."
      // and the field name. The field is quoted when StringEscapeHelper says the key needs quotes.
      // Example: selecting field on reference T in resource R gives "R::T.field".
      if (dataWeaveType instanceof org.mule.weave.v2.ts.TypeSelectorType) {
        var wellKnownImplementation = (org.mule.weave.v2.ts.TypeSelectorType) dataWeaveType;
        var field = wellKnownImplementation.refName();
        if (StringEscapeHelper.keyRequiresQuotes(field)) {
          field = "\"" + field + "\"";
        }
        return weaveTypeToModelReference(wellKnownImplementation.referencedType()) + "." + field;
      }
      // Other selector implementations use the resolved type's resource identifier and the
      // reference type name instead.
      resourceName = typeSelectorType.resolveType().getLocation().getResourceIdentifier().toString();
      String referenceTypeName = typeSelectorType.getReferenceTypeName();
      return resourceName + "::" + referenceTypeName;
    } else {
      return resourceName;
    }
  }

  /**
   * Same lookup as getObjectPropertyType, but a missing property raises IllegalStateException.
   */
  public static DWType requireObjectPropertyType(DWType weaveType, String propertyName) {
    return getObjectPropertyType(weaveType, propertyName)
        .orElseThrow(() -> new IllegalStateException("Cannot find property '" + propertyName + "' in type: " + weaveType));
  }

  public static Optional<DWType> getObjectPropertyType(DWType weaveType, String propertyName) {
    // The property's value type is returned with references unwrapped.
    return getObjectProperty(weaveType, propertyName).map(kv -> TypeUtils.resolveReferenceType(kv.getValue()));
  }

  /**
   * Looks a property up through objects, references, intersections and unions. Any other type
   * raises IllegalStateException naming its base type.
   */
  public static Optional<KeyValuePairType> getObjectProperty(DWType weaveType, String propertyName) {
    if (weaveType instanceof org.mule.weave.v2.api.tooling.ts.ObjectType) {
      var objectType = (org.mule.weave.v2.api.tooling.ts.ObjectType) weaveType;
      return Stream.of(objectType.getProperties())
          .filter(keyValuePairType -> {
            var keyName = DWTypeUtils.getKey(keyValuePairType);
            // A key named "_" matches every name, and the first match in declared order wins, so a
            // "_" declared before the exact key hides it.
            return "_".equals(keyName) || keyName.equals(propertyName);
          })
          .findFirst();
    } else if (weaveType instanceof ReferenceType) {
      return getObjectProperty(resolveReferenceType(weaveType), propertyName);
    } else if (weaveType instanceof IntersectionType) {
      var intersectionType = (IntersectionType) weaveType;
      // Members are tried in order and the first that has the property wins. A member that is not
      // an object, reference, intersection or union makes the whole search throw.
      for (DWType intersectedType : intersectionType.intersectionOf()) {
        var propertyFound = getObjectProperty(intersectedType, propertyName);
        if (propertyFound.isPresent()) {
          return propertyFound;
        }
      }
      return Optional.empty();
    } else if (weaveType instanceof UnionType) {
      var unionType = (UnionType) weaveType;
      List<KeyValuePairType> propertiesFound = new ArrayList<>();
      for (DWType memberType : unionType.unionOf()) {
        var propertyFound = getObjectProperty(memberType, propertyName);
        propertyFound.ifPresent(propertiesFound::add);
      }
      // A single match is returned as is. Several matches are merged into a new pair whose value
      // is the union of their value types; it is optional if any match is optional and repeated
      // only if all are. Example: members {a: String} and {a?: Number} give a?: String | Number.
      if (propertiesFound.isEmpty()) {
        return Optional.empty();
      } else if (propertiesFound.size() == 1) {
        return Optional.of(propertiesFound.get(0));
      } else {
        var values = propertiesFound.stream().map(KeyValuePairType::getValue).toList();
        var optional = propertiesFound.stream().anyMatch(DWType::isOptional);
        var repeated = propertiesFound.stream().allMatch(KeyValuePairType::repeated);
        //this is only for building the new KeyTypeT, its metadata is not important at this point,
        //so just send an empty list
        var data = new ArrayList<Metadata>();
        var keyTypeT = new KeyType(
            new NameType(
                Option.apply(new QName(propertyName, Option.empty()))),
            JavaConverters.asScalaBuffer(data).seq());
        return Optional.of(new org.mule.weave.v2.ts.KeyValuePairType(keyTypeT, toUnionType(values), optional, repeated));
      }
    } else {
      throw new IllegalStateException(
          "Invalid weave type: expected Object but "
              + weaveType.getBaseType() + " found");
    }

  }

  /**
   * The operation's type must resolve to a function whose return type, after unwrapping
   * references, is a union; otherwise IllegalStateException is raised.
   */
  public static ResultWeaveType getOperationResult(DWType weaveType) {
    var functionType = TypeUtils.resolveFunctionType(weaveType);
    DWType returnType = resolveReferenceType(functionType.getReturnType());
    if (returnType instanceof UnionType) {
      return new ResultWeaveType((UnionType) returnType);
    }
    throw new IllegalStateException("Operation.executor return type should be a union type, instead is a: " + returnType);
  }

  /**
   * Unlike getObjectProperty, matches the key exactly, with no "_" wildcard and no reference
   * handling. Returns the first match's value without unwrapping it.
   */
  public static DWType getProperty(org.mule.weave.v2.api.tooling.ts.ObjectType objectType, String propertyName) {
    return Stream.of(objectType.getProperties())
        .filter(keyValuePairType -> DWTypeUtils.getKey(keyValuePairType).equals(propertyName))
        .map(KeyValuePairType::getValue)
        .findFirst()
        .orElseThrow(() -> new IllegalStateException("'"
                                                         + propertyName
                                                         + "' property not present in type:"
                                                         + objectType));
  }

  /**
   * Each member must be a WeaveType instance, or the cast fails.
   */
  public static org.mule.weave.v2.ts.UnionType toUnionType(List<DWType> weaveTypes) {
    return new org.mule.weave.v2.ts.UnionType(
        JavaConverters.asScalaBuffer(weaveTypes.stream().map(x -> (WeaveType) x).toList()).seq());
  }

  /**
   * Translates the provider map without simplifying the result.
   */
  public static DWType resolveWeaveType(Function<String, DWType> translator,
                                        Map<?, ?> providerResult) {
    return translate(translator, providerResult);
  }

  /**
   * Like resolveWeaveType, with the result simplified into concrete types: references, selectors,
   * intersections and unions in it are resolved.
   */
  public static DWType resolveConcreteWeaveType(Function<String, DWType> translator,
                                                Map<?, ?> providerResult) {
    return WeaveTypeSimplifier.simplifyWeaveType(translate(translator, providerResult));
  }

  /**
   * Dispatches on the map's "type" entry. Nested item, union member and field values are
   * translated recursively with the same translator.
   */
  private static DWType translate(Function<String, DWType> translator,
                                  Map<?, ?> providerResult) {
    var typeName = (String) providerResult.get("type");
    switch (typeName) {
      case "Object": {
        List<?> fields = (List<?>) providerResult.get("fields");
        var properties = asKeyValuePairTypes(translator, fields).stream()
            .map(x -> (org.mule.weave.v2.ts.KeyValuePairType) x)
            .toList();
        // Translated objects pass true for both flags and carry the map's "name" as type id
        // metadata.
        WeaveType objectTypeT = new ObjectType(
            JavaConverters.asScalaBuffer(properties).seq(),
            true, true);
        return objectTypeT.withMetadata(createTypeIdMetadata(providerResult));
      }
      case "Array": {
        Map<?, ?> item = (Map<?, ?>) providerResult.get("item");
        return new ArrayType((WeaveType) translate(translator, item));
      }
      case "Union": {
        List<?> rawTypes = (List<?>) providerResult.get("types");
        // An empty types list is rejected, and a missing one fails on the null before this check.
        if (rawTypes.isEmpty()) {
          throw new RuntimeException("Union needs at least one type");
        }

        var types = rawTypes.stream()
            .map(t -> translate(translator, (Map<?, ?>) t));
        return new org.mule.weave.v2.ts.UnionType(JavaConverters.asScalaBuffer(types.map(x -> (WeaveType) x)
                                                                                   .toList()).seq());
      }
      case "ExtendedObject": {
        var typeReference = providerResult.get("typeReference");
        // The base type comes from the translator and must be an object type, or the cast fails.
        var objectType = (org.mule.weave.v2.api.tooling.ts.ObjectType) translator.apply((String) typeReference);
        var customFields = (List<?>) providerResult.get("customFields");
        // Custom fields come first, then the base properties in their own order. A base property
        // whose key matches a custom field raises RuntimeException, so custom fields cannot
        // override base fields.
        List<KeyValuePairType> properties = new ArrayList<>(asKeyValuePairTypes(translator, customFields));
        Set<String> propertyNames = properties.stream().map(DWTypeUtils::getKey).collect(Collectors.toSet());
        for (KeyValuePairType prop : objectType.getProperties()) {
          if (propertyNames.contains(DWTypeUtils.getKey(prop))) {
            throw new RuntimeException(String.format("Field %s already exists", DWTypeUtils.getKey(prop)));
          }
          properties.add(prop);
        }
        // The result keeps the base object's closed and ordered flags, but its type id comes from
        // this map's name, not from the base.
        var objectTypeT = new ObjectType(
            JavaConverters.asScalaBuffer(properties.stream().map(x -> (org.mule.weave.v2.ts.KeyValuePairType) x).toList()).seq(),
            objectType.isClosed(),
            objectType.isOrdered());
        return objectTypeT.withMetadata(createTypeIdMetadata(providerResult));
      }
      default: {
        // Unknown type names raise RuntimeException.
        if (PRIMITIVE_TYPE_MAPPING.containsKey(typeName)) {
          return PRIMITIVE_TYPE_MAPPING.get(typeName).apply(providerResult);
        } else {
          throw new RuntimeException(String.format("Cannot translate type : %s", typeName));
        }
      }
    }
  }

  /**
   * The map's name must be a string, or the cast fails.
   */
  private static Metadata createTypeIdMetadata(Map<?, ?> providerResult) {
    return new Metadata(
        MetadataKey.TYPE_ID.getKey(),
        new LiteralMetadataValue((String) providerResult.get("name"), new StringType(Option.empty()), null),
        null);
  }

  /**
   * Each field map supplies name.localName as the key, a nested type map as the value, and
   * required and repeated flags. Both flags are unboxed, so a missing one throws
   * NullPointerException. A required value of true becomes optional false.
   */
  private static List<KeyValuePairType> asKeyValuePairTypes(Function<String, DWType> translator, List<?> fields) {
    return fields.stream()
        .map(Map.class::cast)
        .<KeyValuePairType>map(field -> {
          String key = (String) ((Map<?, ?>) field.get("name")).get("localName");
          var keyTypeT = new KeyType(
              new NameType(
                  Option.apply(new QName(key, Option.empty()))),
              JavaConverters.asScalaBuffer(new ArrayList<Metadata>()).seq());
          var result = new org.mule.weave.v2.ts.KeyValuePairType(
              keyTypeT,
              (WeaveType) translate(translator, (Map<?, ?>) field.get("value")),
              !(Boolean) field.get("required"),
              (Boolean) field.get("repeated"));
          // Annotations are optional. Each entry becomes metadata named by its key, with the value
          // converted by getMetadataValue.
          Map<?, ?> annotations = (Map<?, ?>) field.get("annotations");
          if (annotations != null) {
            annotations.forEach((name, value) -> result.withMetadata(new Metadata(
                (String) name,
                getMetadataValue(value),
                null)));
          }
          return result;
        })
        .toList();
  }

  /**
   * A list becomes an array of typed literals, with null items becoming empty-string Null
   * literals. Any other value is taken as a string, and a non-string fails the cast.
   */
  private static MetadataValue getMetadataValue(Object value) {
    MetadataValue metadataValue;
    if (value instanceof List<?>) {
      var valueList = ((List<?>) value).stream()
          .map(v -> {
            if (v == null) {
              return new LiteralMetadataValue("", new NullType(), null);
            }
            return createLiteralMetadataValue(v.toString(), v.getClass());
          })
          .map(MetadataValue.class::cast)
          .toList();
      metadataValue = createArrayMetadataValue(valueList);
    } else {
      metadataValue = new LiteralMetadataValue((String) value, new StringType(Option.empty()), null);
    }
    return metadataValue;
  }

  /**
   * Every call returns the same shared instance.
   */
  public static org.mule.weave.v2.api.tooling.ts.ObjectType emptyObject() {
    return EMPTY_OBJECT;
  }

  /**
   * Builds an empty Scala sequence from an empty Java list for the EMPTY_OBJECT constructor.
   */
  private static <T> Seq<T> emptySeq() {
    return JavaConverters.collectionAsScalaIterable(List.<T>of()).toSeq();
  }

}
