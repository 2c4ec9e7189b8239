/*
 * Dialog backend contract: a display name plus a way to show an interface definition to a player.
 */
package com.obretix.dialogwindow.platform;

import com.obretix.dialogwindow.model.InterfaceDef;

import org.bukkit.entity.Player;

public interface DialogPlatform {
    String name();
    void show(InterfaceDef def, Player player);
}
