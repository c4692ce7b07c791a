/*
 * Walks a DataWeave type tree and collects the value and metadata provider references that
 * metadata attaches to it, keyed by the field path where each appears. The provider arguments are
 * resolved along the way. Each public entry point builds one visitor over a context type and
 * enters the type to walk. The visitor keeps three pieces of state: a deque of key names for the
 * current path, a stack of binding scopes pushed at each type that carries metadata, and the set
 * of reference names on the recursion stack. Selectors in bindings and arguments are resolved
 * against the current path and checked against the context type, with problems passed to a
 * reporter. The default reporter throws InvalidConnectorException.
 */
package com.garletia.connectivity.linkweave.api.loader;

import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.linkweave.api.model.ExecutableComponentModel;
import com.garletia.connectivity.linkweave.api.model.provider.ContextReferenceVariable;
import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderArgument;
import com.garletia.connectivity.linkweave.api.model.provider.ProviderReference;
import com.garletia.connectivity.linkweave.api.model.provider.TypeReferenceExpression;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.mule.weave.v2.api.tooling.location.Location;
import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.BooleanType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;
import org.mule.weave.v2.api.tooling.ts.IntersectionType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.NumberType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.ReferenceType;
import org.mule.weave.v2.api.tooling.ts.SimpleReferenceType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.api.tooling.ts.TypeSelectorType;
import org.mule.weave.v2.api.tooling.ts.UnionType;

public class ContextVariablesResolver {

    private ContextVariablesResolver() {

    }

    /**
     * The walked type doubles as the context, so selectors are validated against the same type
     * being traversed.
     */
    public static Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> resolveContextVariablesOnInput(DWType weaveType, BiConsumer<String, Location> reporter) {
        return resolveContextVariables(weaveType, weaveType, true, reporter);
    }

    /**
     * Uses the throwing reporter, so the first bad selector or unknown variable aborts resolution.
     */
    public static Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> resolveContextVariablesOnInput(DWType weaveType) {
        return resolveContextVariablesOnInput(weaveType, ContextVariablesResolver::throwInvalidConnector);
    }

    /**
     * Passes isInput false, which drops value providers and skips validation of binding selectors.
     * Metadata provider arguments are still validated against the context.
     */
    public static Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> resolveContextVariablesOnOutput(DWType weaveType, DWType context, BiConsumer<String, Location> reporter) {
        return resolveContextVariables(weaveType, context, false, reporter);
    }

    public static Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> resolveContextVariablesOnOutput(DWType weaveType, DWType context) {
        // This is a reference identity check, so two equal but distinct instances pass.
        if(weaveType == context) {
            throw new IllegalArgumentException("Resolution of an output type uses needs also access to the input type, but the same type was passed twice.");
        }
        return resolveContextVariablesOnOutput(weaveType, context, ContextVariablesResolver::throwInvalidConnector);
    }

    public static Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> resolveContextVariables(DWType weaveType, DWType context, BiConsumer<String, Location> reporter) {
        // Input-ness is inferred from reference identity: passing the same object for both
        // arguments means input.
        return resolveContextVariables(weaveType, context, weaveType == context, reporter);
    }

    public static Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> resolveContextVariables(DWType weaveType, DWType context, boolean isInput, BiConsumer<String, Location> reporter) {
        // The context becomes the visitor's root, so validation runs against the context while
        // traversal runs over weaveType.
        var visitor = new WeaveTypeContextVariablesResolverVisitor(context, reporter, isInput);
        visitor.enter(weaveType);
        return visitor.references;
    }

    private static void throwInvalidConnector(String msg, Location location) {
        throw new InvalidConnectorException(msg, location);
    }

    private static class WeaveTypeContextVariablesResolverVisitor implements DWTypeVisitor {

        /**
         * Fully qualified names of reference types currently being entered. Without it, a type
         * that refers to itself would recurse forever.
         */
        private final Set<String> currentlyVisiting = new HashSet<>();

        /**
         * Key names from the root to the current node, pushed and popped in visitKeyValuePairType.
         */
        private final Deque<String> path = new ArrayDeque<>();
        /**
         * The innermost scope sits at the end of the deque, because visitTypeWithMetadata uses
         * addLast.
         */
        private final Deque<Map<String, TypeReferenceExpression>> scopes = new ArrayDeque<>();
        /**
         * Keyed by path, so a later put at the same path replaces the earlier entry.
         */
        private final Map<ObjectFieldSelector, ExecutableComponentModel.ProviderReferences> references = new HashMap<>();

        private final DWType root;
        private final BiConsumer<String, Location> reporter;
        private final boolean isInput;
        WeaveTypeContextVariablesResolverVisitor(DWType root, BiConsumer<String, Location> reporter, boolean isInput) {
            this.root = root;
            this.reporter = reporter;
            this.isInput = isInput;

            // The base empty scope guarantees lookups and the list of available variables always
            // have at least one scope.
            scopes.push(Map.of());
        }

        private void enter(DWType weaveType) {
            weaveType.accept(this);
        }

        @Override
        public void visitSimpleReferenceType(SimpleReferenceType simpleReferenceType) {
            visitReferenceType(simpleReferenceType);
        }

        @Override
        public void visitTypeSelectorType(TypeSelectorType typeSelectorType) {
            visitReferenceType(typeSelectorType);
        }

        private void visitReferenceType(ReferenceType referenceType) {
            // A reference already on the recursion stack is skipped, so providers inside a
            // recursive part are recorded only once, under the outer path.
            if(!currentlyVisiting.add(referenceType.getReferenceFQName())) {
                return;
            }
            try {
                // Metadata on the reference itself is processed first, and its bindings stay in
                // scope while the resolved type is walked.
                visitTypeWithMetadata(referenceType, () -> enter(referenceType.resolveType()));
            } finally {
                // Removing the name in finally means sibling uses of the same reference are still
                // walked; only true recursion is cut off.
                currentlyVisiting.remove(referenceType.getReferenceFQName());
            }
        }

        @Override
        public void visitIntersectionType(IntersectionType intersectionType) {
            // Members are entered directly, so metadata attached to the intersection itself is not
            // read; each member's own metadata still applies.
            for (DWType type : intersectionType.intersectionOf()) {
                enter(type);
            }
        }

        @Override
        public void visitUnionType(UnionType unionType) {
            visitTypeWithMetadata(unionType, () -> {
                for (DWType member : unionType.unionOf()) {
                    enter(member);
                }
            });
        }

        @Override
        public void visit(DWType aType) {
            // We're at the leaf
            getValueProvider(aType)
                    .ifPresent(providerReference -> references.put(pathAsSelector(), new ExecutableComponentModel.ProviderReferences(providerReference, null)));
        }

        @Override
        public void visitObjectType(ObjectType objectType) {
            visitTypeWithMetadata(objectType, () -> {
                // Properties are key-value pairs, whose visit extends the path by the key name.
                for (DWType field : objectType.getProperties()) {
                    enter(field);
                }
            });
        }

        private void visitTypeWithMetadata(DWType type, Runnable runnable) {
            // Builds this type's scope from its bindings. A leading "#" is stripped from keys, so
            // "#id" binds the name "id". Selector values are resolved against the current path and
            // validated only on input.
            var scope = getBindings(type)
                    .map(bindings -> bindings.entrySet().stream()
                            .map(e -> {
                                var v = e.getValue();

                                if (v instanceof ContextReferenceVariable) {
                                    // Bindings to other context variables are not supported
                                    throw new UnsupportedOperationException("!");
                                }

                                var k = e.getKey();
                                String key = k.startsWith("#") ? k.substring("#".length()) : k;
                                TypeReferenceExpression ref;
                                if(v instanceof ObjectFieldSelector objectFieldSelector) {
                                    ref = resolve(pathAsSelector(), objectFieldSelector, isInput, () -> "Context variable '"+ key +"'", type.getLocation());
                                } else {
                                    ref = v;
                                }

                                return Map.entry(key, ref);
                            })
                            .collect(Collectors.toUnmodifiableMap(Map.Entry::getKey, Map.Entry::getValue))

                    ).orElse(Map.of());
            // The scope is pushed before providers are resolved, so this type's own provider
            // arguments and all of its children can see its bindings.
            scopes.addLast(scope);
            // Both providers are stored in one entry under the type's path.
            var metadataProvider = getMetadataProvider(type);
            var valueProvider = getValueProvider(type);
            if (metadataProvider.isPresent() || valueProvider.isPresent()) {
                // Children that keep the same path overwrite this entry. For example, an array
                // carrying a metadata provider whose String element has a value provider ends up
                // with only the element's entry.
                references.put(pathAsSelector(), new ExecutableComponentModel.ProviderReferences(valueProvider.orElse(null), metadataProvider.orElse(null)));
            }
            runnable.run();
            scopes.removeLast();
        }

        @Override
        public void visitKeyValuePairType(KeyValuePairType keyValuePairType) {
            // The path is extended only for the duration of the value's visit, so siblings see the
            // parent path again.
            path.addLast(keyValuePairType.getKeyName());
            enter(keyValuePairType.getValue());
            path.removeLast();
        }

        private static Optional<Map<String, TypeReferenceExpression>> getBindings(DWType weaveType) {
            return MetadataUtils.getBindings(weaveType);
        }
        private Optional<ProviderReference> getValueProvider(DWType weaveType) {
            // Outputs never get value providers; only metadata providers survive there.
            return isInput ? MetadataUtils.getValueProvider(weaveType).map(ref -> getProviderReferenceWithContextVariablesResolved(ref, weaveType.getLocation())) : Optional.empty();
        }
        private Optional<ProviderReference> getMetadataProvider(DWType weaveType) {
            return MetadataUtils.getMetadataProvider(weaveType).map(ref -> getProviderReferenceWithContextVariablesResolved(ref, weaveType.getLocation()));
        }
        private ProviderReference getProviderReferenceWithContextVariablesResolved(ProviderReference ref, Location location) {
            // Rebuilds the reference with the same name but with arguments whose context variables
            // and relative selectors are resolved.
            return new ProviderReference(ref.getName(), getProviderArguments(ref, location));
        }
        private List<ProviderArgument> getProviderArguments(ProviderReference ref, Location location) {
            return ref
                    .getArguments()
                    .stream()
                    .map(a -> {
                        TypeReferenceExpression inputSelector = a.getInputSelector();
                        ObjectFieldSelector parameterSelector = a.getParameterSelector();
                        if (inputSelector instanceof ContextReferenceVariable) {
                            var v = (ContextReferenceVariable) inputSelector;
                            // A context-variable argument is replaced by the expression bound to
                            // that name in the nearest scope.
                            return new ProviderArgument(parameterSelector, resolveContextVariable(v.getName(), location));
                        } else if (inputSelector instanceof ObjectFieldSelector) {
                            var sel = (ObjectFieldSelector) inputSelector;

                            // Field selectors resolve against the parent path because the provider
                            // sits on a field and addresses its siblings. At path [a, b], a
                            // relative selector resolves from [a].
                            ObjectFieldSelector context = parentPathAsSelector();

                            // Validation is always on here, even for outputs, and checks against
                            // root.
                            return new ProviderArgument(parameterSelector, resolve(context, sel, true, () -> "Value passed into parameter selector '" + parameterSelector + "'", location));
                        } else {
                            // Any other TypeReferenceExpression kind is rejected outright.
                            throw new IllegalStateException("Unknown selector type: " + inputSelector.getClass());
                        }
                    })
                    .toList();
        }

        private ObjectFieldSelector resolve(ObjectFieldSelector context, ObjectFieldSelector selector, boolean validate, Supplier<String> what, Location location) {
            ObjectFieldSelector resolved = context.resolve(selector);
            if(validate && resolved.evaluateOn(root).isEmpty()) {
                // For relative selectors the message shows both the written and the resolved form,
                // since only the resolved one was checked.
                var message = selector.isRelative() ? "Selector '" + selector + "' resolves to '" + resolved + "', which doesn't exist in the type: " + root : "Selector '" + resolved + "' doesn't exist in the type: " + root;
                reporter.accept(what.get() + ": " + message, location);
            }
            // The resolved selector is returned even after a report, so a non-throwing reporter
            // lets the walk continue.
            return resolved;
        }

        private ObjectFieldSelector pathAsSelector() {
            return new ObjectFieldSelector(false, path.toArray(String[]::new));
        }

        private ObjectFieldSelector parentPathAsSelector() {
            // At the root the parent is the root itself; otherwise the last key is dropped, so [a,
            // b, c] becomes [a, b].
            return path.isEmpty() ? pathAsSelector() : new ObjectFieldSelector(false, path.stream().limit(path.size() - 1).toArray(String[]::new));
        }

        private TypeReferenceExpression resolveContextVariable(String name, Location location) {
            // Searches innermost first, so an inner binding shadows an outer one with the same
            // name.
            var it = scopes.descendingIterator();
            while (it.hasNext()) {
                var scope = it.next();
                if(scope.containsKey(name)) {
                    return scope.get(name);
                }
            }

            reporter.accept("There's no context variable '" + name + "' defined at this point: " + pathAsSelector() + ". Available variables: " + scopes.stream().flatMap(s -> s.keySet().stream()).distinct().toList(), location);
            // The "/" selector is returned after reporting, so a reporter that only records lets
            // resolution go on.
            return ObjectFieldSelector.create("/");

        }

        @Override
        public void visitBooleanType(BooleanType booleanType) {
            // Boolean, string and number types share the leaf handling in visit.
            visit(booleanType);
        }

        @Override
        public void visitStringType(StringType stringType) {
            visit(stringType);
        }

        @Override
        public void visitNumberType(NumberType numberType) {
            visit(numberType);
        }

        @Override
        public void visitArrayType(ArrayType arrayType) {
            // The element is entered without changing the path, so element entries share the
            // array's path and replace its entry.
            visitTypeWithMetadata(arrayType, () -> enter(arrayType.arrayOf()));
        }
    }
}
