/*
 * Parses MiniMessage text into Adventure components with one shared parser, returning an empty
 * component for null input.
 */
package com.obretix.dialogwindow.dialog;

import com.obretix.dialogwindow.util.TextResolver;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.entity.Player;

public final class MiniMsg {
    private static final MiniMessage MM = MiniMessage.miniMessage();

    private MiniMsg() {
    }

    public static Component c(String mm) {
        if (mm == null) {
            return Component.empty();
        }
        return MM.deserialize(mm);
    }

    /**
     * This overload runs the text through TextResolver.resolve for the player before parsing.
     */
    public static Component c(String mm, Player player) {
        if (mm == null) {
            return Component.empty();
        }
        return MM.deserialize(TextResolver.resolve(player, mm));
    }
}
