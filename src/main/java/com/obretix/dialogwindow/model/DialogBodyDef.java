/*
 * Reads one body element of a dialog from a YAML map: a text line or an item with its display
 * data.
 */
package com.obretix.dialogwindow.model;

import com.obretix.dialogwindow.config.YamlHelper;

import java.util.List;
import java.util.Map;

public record DialogBodyDef(
        String type,
        String text,
        String item,
        int amount,
        String name,
        List<String> lore,
        Integer customModelData,
        List<String> enchantments,
        List<String> flags,
        Boolean unbreakable,
        String skullOwner,
        Boolean glow
) {
    public static DialogBodyDef from(Map<?, ?> map) {
        String type = YamlHelper.str(map, "type", "text");
        String text = YamlHelper.str(map, "text", "");
        // "item" is read first, with "material" and then STONE as fallbacks.
        String item = YamlHelper.str(map, "item", YamlHelper.str(map, "material", "STONE"));
        int amount = YamlHelper.integer(map, "amount", 1);
        String name = YamlHelper.str(map, "name", "");
        List<String> lore = list(map.get("lore"));
        // Custom model data, unbreakable and glow stay boxed, so a null can stand for an unset key
        // apart from an explicit value.
        Integer cmd = YamlHelper.integerOrNull(map, "custom-model-data");
        List<String> ench = list(map.get("enchantments"));
        List<String> flags = list(map.get("flags"));
        Boolean unbreakable = YamlHelper.boolOrNull(map, "unbreakable");
        String skullOwner = YamlHelper.str(map, "skull-owner", "");
        Boolean glow = YamlHelper.boolOrNull(map, "glow");
        return new DialogBodyDef(type, text, item, amount, name, lore, cmd, ench, flags, unbreakable, skullOwner, glow);
    }

    /**
     * A non-list value gives an empty list; each element becomes its String.valueOf text, so
     * numbers in the list are kept as text.
     */
    private static List<String> list(Object v) {
        if (v instanceof List<?> l) return l.stream().map(String::valueOf).toList();
        return List.of();
    }
}
