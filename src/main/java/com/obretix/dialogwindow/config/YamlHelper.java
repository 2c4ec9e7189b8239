package com.obretix.dialogwindow.config;

import java.util.Map;

/**
 * Reads typed values from a map as YAML hands it. A missing or null value gives the default, and
 * so does a value that does not parse; numbers and booleans written as text are read too.
 */
public final class YamlHelper {

    private YamlHelper() {}

    public static String str(Map<?, ?> map, String key, String def) {
        Object v = map.get(key);
        return v == null ? def : String.valueOf(v);
    }

    public static boolean bool(Map<?, ?> map, String key, boolean def) {
        Boolean v = boolOrNull(map, key);
        return v == null ? def : v;
    }

    public static int integer(Map<?, ?> map, String key, int def) {
        Integer v = integerOrNull(map, key);
        return v == null ? def : v;
    }

    /**
     * Whole numbers only: 5 and "5" give 5, 5.0 gives 5, "abc" and 5.5 give null.
     */
    public static Integer integerOrNull(Map<?, ?> map, String key) {
        Object v = map.get(key);
        if (v instanceof Number n) return n.doubleValue() == n.intValue() ? n.intValue() : null;
        if (v == null) return null;
        try {
            return Integer.parseInt(String.valueOf(v).trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * true / false in any case, as a boolean or as text; anything else gives null.
     */
    public static Boolean boolOrNull(Map<?, ?> map, String key) {
        Object v = map.get(key);
        if (v instanceof Boolean b) return b;
        if (v == null) return null;
        String s = String.valueOf(v).trim();
        if (s.equalsIgnoreCase("true")) return true;
        if (s.equalsIgnoreCase("false")) return false;
        return null;
    }
}
