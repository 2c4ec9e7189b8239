/*
 * Paper dialog backend. On each show call, the DialogFactory builds a dialog from the interface
 * definition for that player, and the result is passed to the player's showDialog method.
 */
package com.obretix.dialogwindow.platform;

import com.obretix.dialogwindow.dialog.DialogFactory;
import com.obretix.dialogwindow.model.InterfaceDef;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class PaperDialogPlatform implements DialogPlatform {
    private final DialogFactory factory;
    public PaperDialogPlatform(JavaPlugin plugin) { this.factory = new DialogFactory(plugin); }
    @Override public String name() { return "Paper Dialog API"; }
    @Override public void show(InterfaceDef def, Player player) { player.showDialog(factory.build(def, player)); }
}
