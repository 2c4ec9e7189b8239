// Stand-in for the server API's materials: a few items that dialogs show, looked up by name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    STONE, DIRT, GRASS_BLOCK, OAK_LOG, CHEST, COMPASS, CLOCK, PAPER, BOOK, MAP, NAME_TAG, ENDER_PEARL,
    DIAMOND, EMERALD, GOLD_INGOT, IRON_INGOT, DIAMOND_SWORD, BARRIER, PLAYER_HEAD;

    /** "diamond", "minecraft:diamond" and "DIAMOND" all match; anything else gives null. */
    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String n = name.trim().toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        try {
            return valueOf(n);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }
}
