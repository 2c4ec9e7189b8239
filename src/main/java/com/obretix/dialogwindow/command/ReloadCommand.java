/*
 * Executor for the reload command. It re-reads config.yml and messages.yml, then drops every
 * dynamic command and rebuilds the set from the interface files on disk. It runs the same registry
 * steps as plugin enable on the same shared registry and registrar instances.
 */
package com.obretix.dialogwindow.command;

import com.obretix.dialogwindow.DialogWindowPlugin;
import com.obretix.dialogwindow.runtime.CommandRegistrar;
import com.obretix.dialogwindow.runtime.InterfaceRegistry;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public final class ReloadCommand implements CommandExecutor {

    private final DialogWindowPlugin plugin;
    private final InterfaceRegistry registry;
    private final CommandRegistrar registrar;

    public ReloadCommand(DialogWindowPlugin plugin, InterfaceRegistry registry, CommandRegistrar registrar) {
        this.plugin = plugin;
        this.registry = registry;
        this.registrar = registrar;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("dialogwindow.reload")) {
            plugin.messages().send(sender, "messages.no-permission");
            return true;
        }

        plugin.reloadConfig();
        plugin.messages().load();

        // Unregistering before reloading ensures that interfaces deleted or renamed on disk do not
        // leave stale commands behind.
        registrar.unregisterAll();
        registry.ensureFolders();
        registry.smartMergeInterfaces();
        registry.loadAll();
        // Registers from a fresh snapshot taken after loadAll, so the commands match the
        // definitions just loaded.
        registrar.registerAll(registry.snapshot());

        plugin.messages().send(sender, "messages.reloaded");
        return true;
    }
}
