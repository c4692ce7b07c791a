package com.garletia.connectivity.linkweave.api.loader.impl;

import com.garletia.connectivity.linkweave.api.DataWeaveObjectReference;
import com.garletia.connectivity.linkweave.api.loader.ResultWeaveType;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.linkweave.api.model.operation.ErrorModel;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.api.tooling.ts.UnionType;
import org.mule.weave.v2.ts.NullType;

/**
 * The declared types of an element's executor, a function whose first parameter is the input and
 * whose result is {@code {success: true, value: V} | {success: false, error: E}}.
 */
class ExecutorTypes {

    final DWType input;
    final DWType value;
    final DWType failure;
    private final DWType errors;

    ExecutorTypes(DataWeaveObjectReference element) {
        DWType executor = element.requireProperty("executor").getType();
        ResultWeaveType result = TypeUtils.getOperationResult(executor);
        this.input = TypeUtils.inputType(TypeUtils.resolveFunctionType(executor)).getDataType();
        this.value = result.getSuccessType();
        this.failure = result.getFailureType();
        this.errors = result.getErrorType();
    }

    /**
     * One error model per declared error: an {@code error} whose {@code kind} is a string literal.
     * Its categories are the string literals of the {@code categories} item type, its type is the
     * type of {@code value} (Null when absent).
     */
    List<ErrorModel> errorModels() {
        return members(errors)
            .flatMap(declared -> literal(TypeUtils.requireObjectPropertyType(declared, "kind"))
                .map(kind -> new ErrorModel(
                    kind,
                    TypeUtils.getObjectPropertyType(declared, "categories")
                        .stream()
                        .flatMap(categories -> members(((ArrayType) categories).arrayOf()))
                        .flatMap(category -> literal(category).stream())
                        .toList(),
                    model(TypeUtils.getObjectPropertyType(declared, "value").orElseGet(NullType::new))))
                .stream())
            .toList();
    }

    static TypeModel model(DWType type) {
        return new TypeModel.Builder().withDataType(type).build();
    }

    private static Stream<DWType> members(DWType type) {
        DWType resolved = TypeUtils.resolveReferenceType(type);
        return resolved instanceof UnionType union
            ? Stream.of(union.unionOf()).map(TypeUtils::resolveReferenceType)
            : Stream.of(resolved);
    }

    private static Optional<String> literal(DWType type) {
        return type instanceof StringType string ? string.getValue() : Optional.empty();
    }
}
