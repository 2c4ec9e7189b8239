package com.obretix.dialogwindow.external.morelib.spigot;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

/**
 * Dispatches one command as its sender when the scheduler runs it.
 */
public class RunSpigotCommand implements Runnable {

    private final CommandSender sender;
    private final String command;

    public RunSpigotCommand(CommandSender sender, String command) {
        this.sender = sender;
        this.command = command;
    }

    @Override
    public void run() {
        Bukkit.dispatchCommand(sender, command);
    }
}
