package com.obretix.dialogwindow.platform;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

/**
 * Turns MiniMessage text into legacy text with § codes for Spigot's chat components; hex colours
 * come out as §x§r§r§g§g§b§b.
 */
public final class SpigotTextFormatter {

    private static final MiniMessage MM = MiniMessage.miniMessage();
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
            .character(LegacyComponentSerializer.SECTION_CHAR)
            .hexColors()
            .useUnusualXRepeatedCharacterHexFormat()
            .build();

    private SpigotTextFormatter() {}

    public static String toLegacy(String miniMessage) {
        if (miniMessage == null) return "";
        return LEGACY.serialize(MM.deserialize(miniMessage));
    }
}
