// Stand-in for the server API's enchantments: a few, by key and by their old names.
package org.bukkit.enchantments;

import java.util.List;

import org.bukkit.NamespacedKey;

public record Enchantment(NamespacedKey getKey, String getName) {
    /**
     * Only these six exist, so any other key or name gives null; Bukkit knows every vanilla
     * enchantment.
     */
    private static final List<Enchantment> ALL = List.of(
            new Enchantment(NamespacedKey.minecraft("unbreaking"), "DURABILITY"),
            new Enchantment(NamespacedKey.minecraft("sharpness"), "DAMAGE_ALL"),
            new Enchantment(NamespacedKey.minecraft("efficiency"), "DIG_SPEED"),
            new Enchantment(NamespacedKey.minecraft("fortune"), "LOOT_BONUS_BLOCKS"),
            new Enchantment(NamespacedKey.minecraft("mending"), "MENDING"),
            new Enchantment(NamespacedKey.minecraft("luck_of_the_sea"), "LUCK"));

    public static Enchantment getByKey(NamespacedKey key) {
        return ALL.stream().filter(e -> e.getKey.equals(key)).findFirst().orElse(null);
    }

    public static Enchantment getByName(String name) {
        return ALL.stream().filter(e -> e.getName.equals(name)).findFirst().orElse(null);
    }
}
