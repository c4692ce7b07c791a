/*
 * Reads typed values out of the metadata attached to DataWeave types. getMetadata finds an entry
 * by name. For a key-value pair field it checks the pair itself, its key and its value, and it
 * fails if more than one of them carries the entry. Each getter maps the raw metadata value to a
 * Java value, such as a string, integer, set, provider reference, bindings map, enum list or
 * discriminator, mostly through MetadataValueUtils, which throws InvalidConnectorException on a
 * value of the wrong shape. Each require method wraps a getter with orElseThrow, so an absent
 * entry raises NoSuchElementException.
 */
package com.garletia.connectivity.linkweave.api.metadata;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.model.Discriminator;
import com.garletia.connectivity.linkweave.api.model.MetadataKey;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;
import com.garletia.connectivity.linkweave.api.model.provider.ProvidedValue;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderArgument;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;
import com.garletia.connectivity.linkweave.api.model.provider.TypeReferenceExpression;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.weave.v2.api.tooling.ts.ArrayMetadataValue;
import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWMetadataValue;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairMetadataValue;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.LiteralMetadataValue;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.api.tooling.ts.UnionType;

public class MetadataUtils {

    private MetadataUtils() {
    }

    /**
     * For a field, an annotation counts wherever it is attached: on the pair, the key or the value
     * type. If two of these carry the same key, for example both the pair and its value type, the
     * method throws instead of choosing one.
     */
    public static Optional<DWMetadata> getMetadata(DWType weaveType, String key) {
        if (weaveType instanceof KeyValuePairType kv) {
            var values = Stream.of(kv, kv.getKey(), kv.getValue())
                .map(t -> getOwnMetadata(t, key))
                .flatMap(Optional::stream)
                .toList();
            return switch (values.size()) {
                case 0 -> Optional.empty();
                case 1 -> Optional.of(values.get(0));
                default -> throw new IllegalStateException(
                    "Conflicting values in a field metadata with key '" + key +
                        "' (those values are: " + values + "), at " + weaveType.getLocation());
            };
        } else {
            return getOwnMetadata(weaveType, key);
        }
    }

    /**
     * Overload used by the getters below; it simply forwards the string form of the key.
     */
    private static Optional<DWMetadata> getMetadata(DWType wt, MetadataKey key) {
        return getMetadata(wt, key.getKey());
    }

    /**
     * Looks only at the type's own entries, without descending into nested types. If the same name
     * appears twice, the first entry in array order wins.
     */
    private static Optional<DWMetadata> getOwnMetadata(DWType weaveType, String key) {
        return Stream.of(weaveType.getTypeMetadata())
            .filter(metadata -> key.equals(metadata.getName()))
            .findFirst();
    }

    public static Optional<ProviderReference> getMetadataProvider(DWType weaveType) {
        return getMetadata(weaveType, MetadataKey.METADATA_PROVIDER)
            .map(metadata -> createProviderReference(
                metadata.getValue(),
                "The 'metadataProvider' metadata"
            ));
    }

    public static Optional<ProviderReference> getValueProvider(DWType weaveType) {
        return getMetadata(weaveType, MetadataKey.VALUE_PROVIDER)
            .map(metadata -> createProviderReference(metadata.getValue(), "The 'value provider' metadata"));
    }

    /**
     * The value must be an object with a string "name" and an optional "arguments" object. For
     * example, {name: "p", arguments: {id: "x"}} yields a reference named "p" with one argument,
     * whose selector is built from "id" and whose expression is built from "x".
     */
    private static ProviderReference createProviderReference(DWMetadataValue value, String what) {
        var properties = MetadataValueUtils.asProperties(value, what);
        var name = MetadataValueUtils.requireStringProperty(properties, "name");
        var arguments = getProviderArguments(what, properties);
        return new ProviderReference(name, arguments);
    }

    /**
     * Returns an empty list when "arguments" is absent. Each argument value must be a string
     * literal, and the what text is extended so an error names the offending argument.
     */
    private static List<ProviderArgument> getProviderArguments(String what, List<KeyValuePairMetadataValue> properties) {
        return MetadataValueUtils.getProperty(properties, "arguments")
            .map(args -> MetadataValueUtils.asProperties(args, what + " arguments ")
                .stream()
                .map(kv -> new ProviderArgument(
                    ObjectFieldSelector.create(kv.getKey()),
                    TypeReferenceExpression.create(MetadataValueUtils.asString(kv.getValue(), what + " argument for '" + kv.getKey() + "'"))
                ))
                .toList()
            )
            .orElse(Collections.emptyList());
    }

    /**
     * Throws NoSuchElementException when the type has no metadata provider entry.
     */
    public static ProviderReference requireMetadataProvider(DWType weaveType) {
        return getMetadataProvider(weaveType).orElseThrow();
    }

    public static ProviderReference requireValueProvider(DWType weaveType) {
        return getValueProvider(weaveType).orElseThrow();
    }

    /**
     * Every binding value must be a string. Collectors.toMap throws IllegalStateException if the
     * 'with' object repeats a key.
     */
    public static Optional<Map<String, TypeReferenceExpression>> getBindings(DWType weaveType) {
        return getMetadata(weaveType, MetadataKey.WITH)
            .map(metadata -> {
                final var props = MetadataValueUtils.asProperties(metadata.getValue(), "The 'with' metadata");
                return props.stream()
                    .collect(Collectors.toMap(
                        KeyValuePairMetadataValue::getKey,
                        kv -> TypeReferenceExpression.create(MetadataValueUtils.asString(kv.getValue(), "A binding for '" + kv.getKey() + "' in the 'with' metadata"))
                    ));
            });
    }

    /**
     * Every array element must be a string literal. Duplicates collapse because the result is a
     * set.
     */
    public static Optional<Set<String>> getSemanticTerms(DWType weaveType) {
        return getMetadata(weaveType, MetadataKey.SEMANTIC_TERMS)
            .map(metadata -> MetadataValueUtils.asSet(metadata.getValue(), "The 'semanticTerms' metadata"));
    }

    public static Set<String> requireSemanticTerms(DWType weaveType) {
        return MetadataUtils.getSemanticTerms(weaveType).orElseThrow();
    }

    /**
     * Kept only as a delegate; it returns exactly what getDescription returns.
     */
    @Deprecated(forRemoval = true)
    public static Optional<String> getMetadataDescription(DWType weaveType) {
        return getDescription(weaveType);
    }

    public static Optional<String> getDescription(DWType weaveType) {
        return getMetadata(weaveType, MetadataKey.DESCRIPTION)
            .map(metadata -> MetadataValueUtils.asString(metadata.getValue(), "The 'description' metadata"));
    }

    public static String requireDescription(DWType weaveType) {
        return getDescription(weaveType).orElseThrow();
    }

    public static Optional<String> getLabel(DWType weaveType) {
        return getMetadata(weaveType, MetadataKey.LABEL)
            .map(metadata -> MetadataValueUtils.asString(metadata.getValue(), "The 'label' metadata"));
    }

    public static String requireLabel(DWType weaveType) {
        return getLabel(weaveType).orElseThrow();
    }

    public static Optional<String> getHelpText(DWType weaveType) {
        return getMetadata(weaveType, MetadataKey.HELP_TEXT)
            .map(metadata -> MetadataValueUtils.asString(metadata.getValue(), "The 'help text' metadata"));
    }

    /**
     * True when the 'hidden' metadata is present, whatever its value.
     */
    public static boolean isHidden(DWType weaveType) {
        return getMetadata(weaveType, MetadataKey.HIDDEN).isPresent();
    }

    public static Optional<String> getTemplate(DWType weaveType) {
        return getMetadata(weaveType, MetadataKey.TEMPLATE)
            .map(metadata -> MetadataValueUtils.asString(metadata.getValue(), "The 'template' metadata"));
    }

    public static Optional<String> getFormat(DWType weaveType) {
        return getMetadata(weaveType, MetadataKey.FORMAT)
            .map(metadata -> MetadataValueUtils.asString(metadata.getValue(), "The 'format' metadata"));
    }

    /**
     * The value must be a number literal. Integer.valueOf throws NumberFormatException on
     * non-integral text such as "1.5", and the same applies to getMaxSize.
     */
    public static Optional<Integer> getMinSize(DWType weaveType) {
        return getMetadata(weaveType, MetadataKey.MIN_SIZE)
            .map(metadata -> MetadataValueUtils.asInteger(metadata.getValue()));
    }

    public static Optional<Integer> getMaxSize(DWType weaveType) {
        return getMetadata(weaveType, MetadataKey.MAX_SIZE)
            .map(metadata -> MetadataValueUtils.asInteger(metadata.getValue()));
    }

    public static Optional<String> getDefaultValue(DWType weaveType) {
        return getMetadata(weaveType, MetadataKey.DEFAULT_VALUE)
            .map(metadata -> MetadataValueUtils.asString(metadata.getValue(), "The 'default value' metadata"));
    }

    public static String requireFormat(DWType weaveType) {
        return getFormat(weaveType).orElseThrow();
    }

    /**
     * Unlike the string getters, this casts straight to LiteralMetadataValue without checking the
     * literal's type. Any literal's text is accepted, while a non-literal value throws
     * ClassCastException.
     */
    public static Optional<String> getTypeId(DWType weaveType) {
        return getMetadata(weaveType, MetadataKey.TYPE_ID)
            .map(DWMetadata::getValue)
            .map(LiteralMetadataValue.class::cast)
            .map(LiteralMetadataValue::getValue);
    }

    public static String requireTypeId(DWType weaveType) {
        return getTypeId(weaveType).orElseThrow();
    }

    /**
     * Every element must be a literal, or ClassCastException is thrown. Each element is converted
     * by the simple class name of its literal type: strings stay text, numbers go through
     * Integer.valueOf, booleans through Boolean.valueOf, and anything else keeps its raw text. For
     * example, ["a", 2, true] becomes ["a", 2, TRUE].
     */
    public static Optional<List<Object>> getEnumValues(DWType weaveType) {
        return getMetadata(weaveType, MetadataKey.ENUM_VALUES)
            .map(DWMetadata::getValue)
            .map(ArrayMetadataValue.class::cast)
            .map(ArrayMetadataValue::getElements)
            .map(el -> Stream.of(el)
                .map(LiteralMetadataValue.class::cast)
                .<Object>map(v -> {
                    String simpleName = v.getType().getClass().getSimpleName();
                    if (simpleName.contains("StringType")) {
                        return v.getValue();
                    }
                    // A number with a fraction, such as "2.5", makes Integer.valueOf throw
                    // NumberFormatException.
                    if (simpleName.contains("NumberType")) {
                        return Integer.valueOf(v.getValue());
                    }
                    if (simpleName.contains("BooleanType")) {
                        return Boolean.valueOf(v.getValue());
                    }
                    return v.getValue();
                })
                .toList());
    }

    public static List<Object> requireEnumValues(DWType weaveType) {
        return getEnumValues(weaveType).orElseThrow();
    }

    /**
     * Returns each literal's raw text in array order, with none of the type conversion
     * getEnumValues applies.
     */
    public static Optional<List<String>> getEnumLabels(DWType weaveType) {
        return getMetadata(weaveType, MetadataKey.ENUM_LABELS)
            .map(DWMetadata::getValue)
            .map(ArrayMetadataValue.class::cast)
            .map(ArrayMetadataValue::getElements)
            .map(el -> Stream.of(el)
                .map(LiteralMetadataValue.class::cast)
                .map(LiteralMetadataValue::getValue)
                .toList());
    }

    public static Optional<Discriminator> getDiscriminator(DWType weaveType) {
        return MetadataUtils.getMetadata(weaveType, MetadataKey.DISCRIMINATOR)
            .map(metadata -> createDiscriminator(metadata.getValue(), weaveType));
    }

    /**
     * The type is first passed through TypeUtils.resolveReferenceType, and the result must be a
     * UnionType. The metadata must be an object with a string "key"; "defaultSelection" is
     * optional and becomes null when it is absent.
     */
    public static Discriminator createDiscriminator(DWMetadataValue value, DWType weaveType) {
        var dwType = TypeUtils.resolveReferenceType(weaveType);
        if (!(dwType instanceof UnionType)) {
            throw new IllegalStateException("WeaveType with Discriminator annotation should be an UnionType");
        }

        var data = MetadataValueUtils.asProperties(value);
        var key = MetadataValueUtils.requireStringProperty(data, "key");
        var defaultSelection = MetadataValueUtils.getStringProperty(data, "defaultSelection").orElse(null);
        var values = getDiscriminatorValues((UnionType) dwType, key);

        return new Discriminator(key, defaultSelection, values);
    }

    /**
     * Reads, from each union member in order, the field named by key. The field must exist, must
     * be a StringType (otherwise ClassCastException) and must carry a fixed value. For a union of
     * {kind: "a"} and {kind: "b"} with key "kind", the result is the values "a" and "b".
     */
    private static List<ProvidedValue> getDiscriminatorValues(UnionType weaveType, String key) {
        return Arrays.stream(weaveType.unionOf())
            .map(wt -> TypeUtils.getObjectProperty(wt, key))
            .map(kv -> kv.orElseThrow(
                () -> new IllegalStateException("Union member does not contains the field '" + key + "', which is a discriminator"))
            .getValue()
            ).map(StringType.class::cast)
            .map(stringType -> {
                // The Optional is empty when the member's field type carries no fixed string
                // value, which a discriminator cannot use.
                var value = stringType.getValue()
                    .orElseThrow(
                        () -> new IllegalStateException("A union member has an empty '" + key + "', but it's a discriminator")
                    );
                // The label is looked up on the field's string type alone, since it is not a
                // key-value pair. Annotations placed on the field pair itself are therefore not
                // seen, and the label falls back to the value.
                return new ProvidedValue(
                    value,
                    getLabel(stringType)
                        .orElse(value),
                    null
                );
            })
            .toList();
    }
}
