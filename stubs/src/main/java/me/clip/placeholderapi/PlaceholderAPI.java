// Stand-in for PlaceholderAPI: fills the player's own placeholders, %player_name% and
// %player_uuid% (or {player_name} and {player_uuid} in the bracket form).
package me.clip.placeholderapi;

import org.bukkit.OfflinePlayer;

public final class PlaceholderAPI {
    private PlaceholderAPI() {}

    public static String setPlaceholders(OfflinePlayer player, String text) { return fill(player, text, "%", "%"); }

    public static String setBracketPlaceholders(OfflinePlayer player, String text) { return fill(player, text, "{", "}"); }

    private static String fill(OfflinePlayer player, String text, String open, String close) {
        if (player == null || text == null) return text;
        return text.replace(open + "player_name" + close, String.valueOf(player.getName()))
                .replace(open + "player_uuid" + close, player.getUniqueId().toString());
    }
}
