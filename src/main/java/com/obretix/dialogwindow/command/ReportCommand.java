/*
 * Executor for the report command. For permitted senders it wraps the sender in a DialogUser and
 * asks the ServiceHandler to create a report file. Player senders pass their UUID, while other
 * senders such as the console pass null.
 */
package com.obretix.dialogwindow.command;

import com.obretix.dialogwindow.DialogWindowPlugin;
import com.obretix.dialogwindow.model.DialogUser;
import com.obretix.dialogwindow.util.ServiceHandler;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class ReportCommand implements CommandExecutor {

    private final ServiceHandler service;
    private final DialogWindowPlugin plugin;

    public ReportCommand(ServiceHandler service) {
        this.service = service;
        // The cast throws ClassCastException if getServer returns anything other than a
        // DialogWindowPlugin.
        this.plugin = (DialogWindowPlugin) service.getServer();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("dialogwindow.report")) {
            plugin.messages().send(sender, "messages.no-permission");
            return true;
        }

        DialogUser user;
        if (sender instanceof Player player) {
            user = new DialogUser(service, player.getUniqueId(), sender.getName(), sender);
        } else {
            // Non-player senders have no UUID, so null is passed and only the name and sender
            // identify them.
            user = new DialogUser(service, null, sender.getName(), sender);
        }

        service.createReportFile(user);
        return true;
    }
}
