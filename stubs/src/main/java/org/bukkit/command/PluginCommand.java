// Stand-in for the server API's plugin.yml command: runs its executor.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command implements PluginIdentifiableCommand {
    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    @Override
    public Plugin getPlugin() { return owner; }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        // An unset executor gives false; Bukkit's falls back to the owning plugin.
        if (executor == null) return false;
        return executor.onCommand(sender, this, commandLabel, args);
    }
}
