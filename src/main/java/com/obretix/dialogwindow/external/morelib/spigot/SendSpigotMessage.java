/*
 * Delivers chat text to one player or to everyone, formatting it with PlaceholderAPI, '&' color
 * codes and MineDown; when no player with a UUID can be resolved, the unformatted text goes to the
 * console instead.
 */
package com.obretix.dialogwindow.external.morelib.spigot;

import com.obretix.dialogwindow.external.morelib.core.player.CorePlayer;

import de.themoep.minedown.MineDown;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class SendSpigotMessage {

    public static void send(CorePlayer corePlayer, String message) {

        Player player;

        // A stored sender is cast to Player, so it must be one; otherwise the player is looked up
        // by name.
        if (corePlayer.getUuid() != null && corePlayer.getSender() != null) {
            player = (Player) corePlayer.getSender();
        } else {
            player = Bukkit.getPlayer(corePlayer.getName());
        }

        String convertedMessage = message;

        if (corePlayer.getUuid() != null && player != null) {

            convertedMessage = PlaceholderAPI.setPlaceholders(player, convertedMessage);
            convertedMessage = ChatColor.translateAlternateColorCodes('&', convertedMessage);

            player.spigot().sendMessage(MineDown.parse(convertedMessage));

        } else {
            // Console output skips all placeholder, color and MineDown formatting.
            Bukkit.getConsoleSender().sendMessage(convertedMessage);
        }
    }

    public static void broadcast(String message) {

        Bukkit.spigot().broadcast(MineDown.parse(ChatColor.translateAlternateColorCodes('&', message)));
    }
}
