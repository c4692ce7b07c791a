/*
 * Converts raw DataWeave metadata values into Java values and rejects wrong shapes with
 * InvalidConnectorException, which carries the value's source location. Each as method checks the
 * value's kind (object, array, or a string, boolean or number literal) before converting. The
 * overloads without a what argument use a generic subject in the error text. The property helpers
 * look up entries by key in an object's property list and build on asString and asBoolean, while
 * describeType supplies the phrase each error uses for what was actually found.
 */
package com.garletia.connectivity.linkweave.api.metadata;

import com.garletia.connectivity.linkweave.api.loader.InvalidConnectorException;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.weave.v2.api.tooling.ts.ArrayMetadataValue;
import org.mule.weave.v2.api.tooling.ts.BooleanType;
import org.mule.weave.v2.api.tooling.ts.DWMetadataValue;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairMetadataValue;
import org.mule.weave.v2.api.tooling.ts.LiteralMetadataValue;
import org.mule.weave.v2.api.tooling.ts.NumberType;
import org.mule.weave.v2.api.tooling.ts.ObjectMetadataValue;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.api.tooling.ts.VariableReferenceMetadataValue;
import org.mule.weave.v2.parser.location.WeaveLocation;

public class MetadataValueUtils {

    /**
     * The subject used in error messages when the caller does not name the metadata, as in "Some
     * metadata was supposed to be an object, but it's an array instead."
     */
    public static final String DEFAULT_METADATA_DESCRIPTION = "Some metadata";

    private MetadataValueUtils() {
    }


    public static List<KeyValuePairMetadataValue> asProperties(DWMetadataValue metadataValue) {
        return asProperties(metadataValue, DEFAULT_METADATA_DESCRIPTION);
    }

    /**
     * Returns the object's properties in declaration order as an immutable list. Any other kind of
     * value throws, including arrays and literals.
     */
    public static List<KeyValuePairMetadataValue> asProperties(DWMetadataValue metadataValue, String what) {
        if (!(metadataValue instanceof ObjectMetadataValue)) {
            throw new InvalidConnectorException(
                what + " was supposed to be an object, but it's " + describeType(metadataValue) + " instead.",
                metadataValue.getLocation());
        }
        return List.of(((ObjectMetadataValue) metadataValue).getProperties());
    }

    public static Set<String> asSet(DWMetadataValue metadataValue) {
        return asSet(metadataValue, DEFAULT_METADATA_DESCRIPTION);
    }

    public static Set<String> asSet(DWMetadataValue metadataValue, String what) {
        if (!(metadataValue instanceof ArrayMetadataValue)) {
            throw new InvalidConnectorException(
                what + " was supposed to be an array, but it's " + describeType(metadataValue) + " instead.",
                metadataValue.getLocation());
        }
        // Each element must be a string literal, and the error subject gets " element" appended.
        // Duplicates collapse and element order is not kept.
        return Stream.of(((ArrayMetadataValue) metadataValue).getElements())
            .map(mv -> asString(mv, what + " element"))
            .collect(Collectors.toSet());
    }

    public static String asString(DWMetadataValue metadataValue) {
        return asString(metadataValue, DEFAULT_METADATA_DESCRIPTION);
    }

    /**
     * Only a literal whose type is StringType passes. A number or boolean literal fails, with
     * describeType naming the kind that was found.
     */
    public static String asString(DWMetadataValue metadataValue, String what) {
        if (metadataValue instanceof LiteralMetadataValue literalMetadataValue) {
            if (literalMetadataValue.getType() instanceof StringType) {
                return literalMetadataValue.getValue();
            }
        }
        throw new InvalidConnectorException(
            what + " was supposed to be a string, but it's " + describeType(metadataValue) + " instead.",
            metadataValue.getLocation());
    }

    /**
     * These two have no what overload, so their errors always begin with "Metadata".
     */
    public static Boolean asBoolean(DWMetadataValue metadataValue) {
        if (metadataValue instanceof LiteralMetadataValue literalMetadataValue) {
            if (literalMetadataValue.getType() instanceof BooleanType) {
                return Boolean.valueOf(literalMetadataValue.getValue());
            }
        }
        throw new InvalidConnectorException(
            "Metadata was supposed to be a boolean, but it's " + describeType(metadataValue) + " instead.",
            metadataValue.getLocation());
    }

    public static Integer asInteger(DWMetadataValue metadataValue) {
        if (metadataValue instanceof LiteralMetadataValue literalMetadataValue) {
            if (literalMetadataValue.getType() instanceof NumberType) {
                // The literal's text is parsed as an int, so non-integral or out-of-range numbers
                // throw NumberFormatException.
                return Integer.valueOf(literalMetadataValue.getValue());
            }
        }
        throw new InvalidConnectorException(
            "Metadata was supposed to be a number, but it's " + describeType(metadataValue) + " instead.",
            metadataValue.getLocation());
    }

    /**
     * The first property with a matching key wins, and later duplicates are ignored. The result is
     * empty when the key is absent.
     */
    public static Optional<DWMetadataValue> getProperty(List<KeyValuePairMetadataValue> properties, String name) {
        return properties.stream()
            .filter(kv -> kv.getKey().equals(name))
            .map(KeyValuePairMetadataValue::getValue)
            .findFirst();
    }

    /**
     * A property that is present but not a string throws instead of returning empty.
     */
    public static Optional<String> getStringProperty(List<KeyValuePairMetadataValue> properties, String name) {
        return getProperty(properties, name).map(MetadataValueUtils::asString);
    }

    public static String requireStringProperty(List<KeyValuePairMetadataValue> properties, String name) {
        return getStringProperty(properties, name).orElseThrow(() -> {
            // The error points at whatever InvalidConnectorException.lastLocation picks from the
            // locations of the existing properties, or at null when it finds none, for example for
            // an empty object.
            WeaveLocation location = InvalidConnectorException.lastLocation(
                properties.stream()
                    .map(DWMetadataValue::getLocation)
                    .toList()
            ).orElse(null);
            return new InvalidConnectorException("The '" + name + "' property is required.", location);
        });
    }

    /**
     * The default applies only when the property is absent; a present non-boolean value throws.
     */
    public static boolean getBooleanProperty(List<KeyValuePairMetadataValue> properties, String name, boolean defaultValue) {
        return getProperty(properties, name).map(MetadataValueUtils::asBoolean).orElse(defaultValue);
    }

    public static String describeType(DWMetadataValue metadataValue) {
        if (metadataValue instanceof LiteralMetadataValue) {
            // The Locale.ROOT lowercasing keeps this phrase the same regardless of the machine's
            // default locale.
            return "a " + ((LiteralMetadataValue) metadataValue).getType().toString().toLowerCase(Locale.ROOT);
        }
        if (metadataValue instanceof ArrayMetadataValue) {
            return "an array";
        }
        if (metadataValue instanceof VariableReferenceMetadataValue) {
            return "a reference to a variable";
        }
        if (metadataValue instanceof ObjectMetadataValue) {
            return "an object";
        }
        // Unrecognized kinds fall back to the bare class name, without an article.
        return metadataValue.getClass().getSimpleName();
    }

}
