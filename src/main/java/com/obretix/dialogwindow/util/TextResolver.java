package com.obretix.dialogwindow.util;

import org.bukkit.entity.Player;

/**
 * Fills a player's placeholders in a text shown to him, through PlaceholderAPI where it is
 * installed.
 */
public final class TextResolver {

    private TextResolver() {}

    /**
     * A null text gives ""; without PlaceholderAPI or a player the text stays as written.
     */
    public static String resolve(Player player, String text) {
        return PlaceholderHook.apply(player, text);
    }
}
