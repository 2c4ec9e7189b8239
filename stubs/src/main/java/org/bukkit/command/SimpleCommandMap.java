// Stand-in for the server's command map: commands by label, alias and "prefix:label".
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SimpleCommandMap implements CommandMap {
    // Plugins reach this map through reflection, as they do on a real server.
    protected final Map<String, Command> knownCommands = new HashMap<>();

    /** The plain label is taken only when free, the prefixed one always; true when the plain label was taken. */
    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        boolean registered = add(prefix, command.getName(), command);
        for (String alias : command.getAliases()) add(prefix, alias, command);
        command.register(this);
        return registered;
    }

    private boolean add(String prefix, String label, Command command) {
        String key = label.toLowerCase(Locale.ROOT).trim();
        knownCommands.put(prefix + ":" + key, command);
        return knownCommands.putIfAbsent(key, command) == null;
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" ");
        String label = parts[0].toLowerCase(Locale.ROOT);
        Command command = knownCommands.get(label);
        if (command == null) return false;
        command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    public Command getCommand(String label) { return knownCommands.get(label.toLowerCase(Locale.ROOT)); }
}
