// Stand-in for the server API's namespaced key, "namespace:key".
package org.bukkit;

import java.util.Locale;

public record NamespacedKey(String getNamespace, String getKey) {
    public NamespacedKey {
        getNamespace = getNamespace.toLowerCase(Locale.ROOT);
        getKey = getKey.toLowerCase(Locale.ROOT);
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    /** Reads "namespace:key"; a bare key is in the minecraft namespace. */
    public static NamespacedKey fromString(String text) {
        int colon = text.indexOf(':');
        return colon < 0 ? minecraft(text) : new NamespacedKey(text.substring(0, colon), text.substring(colon + 1));
    }

    @Override
    public String toString() { return getNamespace + ":" + getKey; }
}
