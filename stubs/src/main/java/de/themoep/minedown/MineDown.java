// Stand-in for MineDown: turns text with § colour codes into chat components (no markdown).
package de.themoep.minedown;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

public final class MineDown {
    private MineDown() {}

    public static BaseComponent[] parse(String text) { return TextComponent.fromLegacyText(text); }
}
