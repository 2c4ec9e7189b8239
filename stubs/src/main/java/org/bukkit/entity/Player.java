// Stand-in for the server API's online player. Dialogs are shown through the adventure Audience
// (showDialog / closeDialog), as on Paper.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public interface Player extends CommandSender, OfflinePlayer {
    World getWorld();
    PlayerInventory getInventory();
    boolean isOnline();
}
