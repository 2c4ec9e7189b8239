/*
 * Bukkit command built at runtime from one interface definition; invoking it opens that
 * interface's dialog for the calling player. The constructor copies name, description, usage,
 * aliases and permission from the definition's command section. execute rejects non-players and
 * senders lacking the permission, each with a configured message, and otherwise delegates to the
 * dialog platform.
 */
package com.obretix.dialogwindow.command;

import com.obretix.dialogwindow.DialogWindowPlugin;
import com.obretix.dialogwindow.model.InterfaceDef;
import com.obretix.dialogwindow.platform.DialogPlatform;

import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginIdentifiableCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public final class DynamicDialogCommand extends Command implements PluginIdentifiableCommand {

    private final DialogWindowPlugin plugin;
    private final InterfaceDef def;
    private final DialogPlatform dialogPlatform;

    public DynamicDialogCommand(DialogWindowPlugin plugin, InterfaceDef def, DialogPlatform dialogPlatform) {
        // The name comes from the definition, which InterfaceLoader has already lowercased.
        super(def.command().name());
        this.plugin = plugin;
        this.def = def;
        this.dialogPlatform = dialogPlatform;

        var desc = def.command().description();
        setDescription(desc == null ? "" : desc);
        // For example, a command named "menu" gets the usage "/menu".
        setUsage("/" + def.command().name().toLowerCase(Locale.ROOT));

        // Aliases are set only when the list is present and non-empty, so an empty list leaves
        // Bukkit's default alias handling untouched.
        if (def.command().aliases() != null && !def.command().aliases().isEmpty()) {
            setAliases(def.command().aliases());
        }

        var perm = def.command().permission();
        // A blank permission leaves the command unrestricted, and execute then skips its own
        // check.
        if (perm != null && !perm.isBlank()) {
            setPermission(perm);
        }
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.messages().send(sender, "messages.only-player");
            return true;
        }

        var perm = getPermission();
        // The permission is checked here as well, so a denied sender gets the plugin's
        // no-permission message.
        if (perm != null && !perm.isBlank() && !sender.hasPermission(perm)) {
            plugin.messages().send(sender, "messages.no-permission");
            return true;
        }

        dialogPlatform.show(def, player);
        // Always returns true, so Bukkit never prints the usage string, even after a rejection.
        return true;
    }

    @Override
    public Plugin getPlugin() {
        return plugin;
    }
}
