/*
 * Process-wide map from package name to rule strings; getRuleMap returns the live map itself, and
 * getRulesFor returns null for an absent package.
 */
package com.alsato.boost.junkclean.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RuleCache {
    private static final Map<String, List<String>> cache = new HashMap<>();

    static List<String> getRulesFor(String packageName) {
        return cache.get(packageName);
    }

    public static Map<String, List<String>> getRuleMap() {
        return cache;
    }
}
