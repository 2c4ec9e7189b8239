package com.obretix.dialogwindow.util;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * Optional PlaceholderAPI bridge. Works whether or not PlaceholderAPI is installed.
 * Uses reflection so PlaceholderAPI is not needed on the compile classpath.
 */
public final class PlaceholderHook {

    private static final String PLUGIN_NAME = "PlaceholderAPI";

    private static volatile Method SET_PLACEHOLDERS;
    private static volatile Method SET_BRACKET_PLACEHOLDERS;
    private static volatile boolean LOOKED_UP;

    private PlaceholderHook() {
    }

    /** True when the PlaceholderAPI plugin is enabled and at least one of its placeholder methods was found. */
    public static boolean available() {
        // The lookup runs only once the plugin is enabled, because its outcome is cached for good.
        return Bukkit.getPluginManager().isPluginEnabled(PLUGIN_NAME) && resolveMethods();
    }

    /** Applies {@code %percent%} and then {@code {bracketed}} placeholders, as far as the methods were found. */
    public static String apply(Player player, String text) {
        // Null text becomes an empty string; a null player or an absent plugin returns the text
        // unchanged.
        if (text == null) return "";
        if (player == null || !available()) return text;
        String result = text;
        try {
            // The percent pass runs first and its output feeds the bracket pass.
            if (SET_PLACEHOLDERS != null) {
                result = (String) SET_PLACEHOLDERS.invoke(null, player, result);
            }
            if (SET_BRACKET_PLACEHOLDERS != null) {
                result = (String) SET_BRACKET_PLACEHOLDERS.invoke(null, player, result);
            }
        } catch (Throwable ignored) {
            // If PlaceholderAPI throws, keep the text produced so far rather than breaking dialogs.
        }
        return result;
    }

    private static boolean resolveMethods() {
        // Lock-free path once the lookup is done; the volatile fields make the methods written
        // before LOOKED_UP visible here.
        if (LOOKED_UP) return SET_PLACEHOLDERS != null || SET_BRACKET_PLACEHOLDERS != null;
        synchronized (PlaceholderHook.class) {
            if (LOOKED_UP) return SET_PLACEHOLDERS != null || SET_BRACKET_PLACEHOLDERS != null;
            try {
                Class<?> papi = Class.forName("me.clip.placeholderapi.PlaceholderAPI");
                // Probe the OfflinePlayer signature first, then the Player one.
                SET_PLACEHOLDERS = find(papi, "setPlaceholders");
                SET_BRACKET_PLACEHOLDERS = find(papi, "setBracketPlaceholders");
            } catch (Throwable ignored) {
                SET_PLACEHOLDERS = null;
                SET_BRACKET_PLACEHOLDERS = null;
            } finally {
                // Set even on failure, so a failed lookup is never retried.
                LOOKED_UP = true;
            }
            return SET_PLACEHOLDERS != null || SET_BRACKET_PLACEHOLDERS != null;
        }
    }

    private static Method find(Class<?> papi, String name) {
        try {
            // Player extends OfflinePlayer, so either signature accepts the player passed to
            // apply.
            return papi.getMethod(name, OfflinePlayer.class, String.class);
        } catch (NoSuchMethodException ignored) {
            try {
                return papi.getMethod(name, Player.class, String.class);
            } catch (NoSuchMethodException ignoredAgain) {
                return null;
            }
        }
    }
}
