/*
 * Runs a command as a given sender, or as the console, by scheduling a RunSpigotCommand task
 * through the Bukkit scheduler.
 */
package com.obretix.dialogwindow.external.morelib.spigot;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

public class SpigotCommand {

    public static void execute(String command, CommandSender sender, Object server) {

        // The server object must be a Plugin, or this cast throws.
        Bukkit.getScheduler().runTask(
                (Plugin) server,
                new RunSpigotCommand(sender, command));
    }

    public static void execute(String command, Object server) {
        execute(command, Bukkit.getConsoleSender(), server);
    }
}
