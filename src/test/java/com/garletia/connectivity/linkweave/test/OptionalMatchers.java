package com.garletia.connectivity.linkweave.test;

import java.util.Optional;

import org.hamcrest.Description;
import org.hamcrest.Matcher;
import org.hamcrest.TypeSafeMatcher;

/**
 * Utility matchers for the Optional class.
 *
 */
public class OptionalMatchers {

    /**
     * Returns a matcher that checks if the {@link java.util.Optional} under test is empty.
     *
     * @param <T> the type wrapped into the {@link java.util.Optional}
     * @return a matcher that checks if the {@link java.util.Optional} under test is empty.
     */
    public static <T> Matcher<Optional<T>> isEmpty() {
        // TypeSafeMatcher rejects null and non-Optional values itself, so the safe methods below
        // always receive a non-null Optional.
        return new TypeSafeMatcher<Optional<T>>() {
            @Override
            public void describeTo(Description description) {
                description.appendText("an empty Optional");
            }

            @Override
            protected void describeMismatchSafely(Optional<T> item, Description mismatchDescription) {
                // Reached only when the Optional holds a value; appendValue prints the whole
                // Optional, not just the wrapped value.
                mismatchDescription
                        .appendText("was an Optional with value ")
                        .appendValue(item);
            }

            @Override
            protected boolean matchesSafely(Optional<T> item) {
                return item.isEmpty();
            }
        };
    }

    /**
     * Returns a matcher that checks if the {@link java.util.Optional} under test is non-empty and its wrapped value matches
     * the given matcher.
     *
     * @param matcher the matcher against which the wrapped value is matched
     * @param <T>     the type wrapped into the {@link java.util.Optional}
     * @return a matcher that checks if the {@link java.util.Optional} under test is non-empty and its wrapped value matches
     * the given matcher.
     */
    public static <T> Matcher<Optional<? extends T>> isPresentAnd(Matcher<? super T> matcher) {
        // The wildcard lets an Optional of any subtype of T be checked against a matcher for T or
        // a supertype.
        return new TypeSafeMatcher<Optional<? extends T>>() {
            @Override
            public void describeTo(Description description) {
                description.appendText("a non-empty Optional whose value ");
                description.appendDescriptionOf(matcher);
            }

            @Override
            protected void describeMismatchSafely(Optional<? extends T> item, Description mismatchDescription) {
                mismatchDescription.appendText("was ");
                // A present value that fails the inner matcher is reported by the Optional alone;
                // the inner matcher's mismatch text is not used.
                if (item.isEmpty()) {
                    mismatchDescription.appendText("an empty Optional");
                } else {
                    mismatchDescription
                            .appendText("an Optional with value ")
                            .appendValue(item);
                }
            }

            @Override
            protected boolean matchesSafely(Optional<? extends T> item) {
                // An empty Optional yields false without consulting the inner matcher.
                return item
                        .map(matcher::matches)
                        .orElse(false);
            }
        };
    }
}
