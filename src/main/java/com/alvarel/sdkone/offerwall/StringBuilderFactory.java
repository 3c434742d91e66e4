package com.alvarel.sdkone.offerwall;

/**
 * The <code>StringBuilderFactory</code> class provides a utility method for creating a new {@link StringBuilder} instance
 * prepopulated with a given prefix string.
 * <p>
 * This factory method is useful for constructing string builders with a common prefix.
 * </p>
 */
public final class StringBuilderFactory {
    /**
     * The returned builder already holds the prefix. A null prefix is appended as the text "null".
     */
    public static StringBuilder newStringBuilder(String prefix) {
        return new StringBuilder().append(prefix);
    }
}
