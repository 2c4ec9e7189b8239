/*
 * Answers questions about a CorePlayer against the live server: permissions, online state, world
 * and a free inventory slot, plus snapshots of online players' ids and names. Most lookups go
 * through the UUID and return false or an empty string when the player is not online.
 */
package com.obretix.dialogwindow.external.morelib.spigot;

import com.obretix.dialogwindow.external.morelib.core.player.CorePlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SpigotFunctions {
    public static boolean hasPermission(CorePlayer player, String permission) {

        // A stored sender answers first, without any online lookup.
        if (player.getSender() != null) {
            return ((CommandSender) player.getSender()).hasPermission(permission);
        }

        // A player with neither a sender nor a UUID is granted every permission; one not online has none.
        if (player.getUuid() == null)
            return true;

        Player p = Bukkit.getPlayer(player.getUuid());
        return p != null && p.hasPermission(permission);
    }

    public static boolean isPlayerOnline(CorePlayer player) {

        // A null player or a missing UUID counts as offline.
        if (player == null || player.getUuid() == null)
            return false;

        Player p = Bukkit.getPlayer(player.getUuid());

        if (p != null)
            return p.isOnline();

        return false;
    }

    public static String getWorldName(CorePlayer player) {

        if (player == null || player.getUuid() == null)
            return "";

        Player p = Bukkit.getPlayer(player.getUuid());

        if (p != null)
            return p.getWorld().getName();

        return "";
    }

    public static boolean hasInventorySpace(CorePlayer player) {

        if (player.getUuid() == null)
            return false;

        Player p = Bukkit.getPlayer(player.getUuid());

        // firstEmpty returns -1 when every slot is filled, so a full or offline player has no
        // space.
        return p != null && p.getInventory().firstEmpty() != -1;
    }

    public static List<UUID> getAllOnlinePlayersUUID() {

        // Each call builds a new list from the players online at that moment.
        List<UUID> uuidList = new ArrayList<>();

        for (Player player : Bukkit.getOnlinePlayers())
            uuidList.add(player.getUniqueId());

        return uuidList;
    }

    public static List<String> getAllOnlinePlayersName() {

        List<String> nameList = new ArrayList<>();

        for (Player player : Bukkit.getOnlinePlayers())
            nameList.add(player.getName());

        return nameList;
    }
}
