/*
 * Registers one command per interface definition directly in the server's command map, reached by
 * reflection on the server's `commandMap` field and that map's `knownCommands` field. registerAll
 * sorts the definitions, clears their old keys, registers up to the configured limit and stores
 * each successfully registered instance in registeredCommands. unregisterAll later walks that same
 * list and deletes every map key still pointing at those instances. Both methods then ask the
 * server to resend command trees. If reflection fails, registerAll reports every definition as
 * skipped and unregisterAll does nothing.
 */
package com.obretix.dialogwindow.runtime;

import com.obretix.dialogwindow.DialogWindowPlugin;
import com.obretix.dialogwindow.command.DynamicDialogCommand;
import com.obretix.dialogwindow.model.InterfaceDef;
import com.obretix.dialogwindow.platform.DialogPlatform;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;

/**
 * CommandRegistrar - Registers dynamic dialog commands.
 *
 * Accesses the Bukkit CommandMap through reflection and keeps track of the
 * registered commands so they can be unregistered again on reload.
 */
public final class CommandRegistrar {

    /**
     * skipped counts only definitions never attempted because of the limit; failed registrations
     * appear in neither counter. Example: 10 definitions, limit 4, one register call fails gives
     * registered 3, skipped 6, total 10.
     */
    public record Result(int registered, int skipped, int total, int limit) {
    }



    private final DialogWindowPlugin plugin;
    private final DialogPlatform dialogPlatform;
    /** Keep created dynamic command instances for clean unregister. */
    private final List<Command> registeredCommands = new ArrayList<>();

    public CommandRegistrar(DialogWindowPlugin plugin, DialogPlatform dialogPlatform) {
        this.plugin = plugin;
        this.dialogPlatform = dialogPlatform;
    }

    /**
     * Registers dynamic commands contained in InterfaceDef inputs.
     *
     * Flow:
     * 1) Obtain command map through reflection
     * 2) Clear stale command keys for each def
     * 3) Register dynamic command instance per interface, up to the command limit
     * 4) Sync Bukkit command tree and return counters for reload feedback
     */
    public Result registerAll(Collection<InterfaceDef> defs) {
        CommandMap map = commandMap();
        Map<String, Command> known = knownCommands(map);
        // Computed before the null check so the failure result can still report every definition
        // as skipped.
        final int total = defs == null ? 0 : defs.size();
        if (map == null || known == null) {
            plugin.getLogger().warning("Cannot register dynamic commands: CommandMap not accessible.");
            return new Result(0, total, total, plugin.commandLimit());
        }

        // A limit of zero or below means unlimited, because the loop only stops when limit is
        // positive.
        int limit = plugin.commandLimit();
        String fallbackPrefix = plugin.getName().toLowerCase(Locale.ROOT);
        // Namespaced keys take the form of the lowercased plugin name plus a colon before the
        // label.
        String prefixKey = fallbackPrefix + ":";

        // Stable registration order: sorted by command name, case-insensitive.
        List<InterfaceDef> ordered = defs == null ? new ArrayList<>() : new ArrayList<>(defs);
        // Sorting makes the cut deterministic: with a limit, the alphabetically first names are
        // the ones registered.
        ordered.sort(Comparator.comparing(def -> def.command().name(), String.CASE_INSENSITIVE_ORDER));

        int registered = 0;
        int attempted = 0;
        for (InterfaceDef def : ordered) {
            if (limit > 0 && attempted >= limit) {
                break;
            }

            // A failed register call still uses up one slot of the limit.
            attempted++;

            String name = def.command().name().toLowerCase(Locale.ROOT);
            // A null alias list becomes empty so removeKeys can loop over it.
            List<String> aliases = def.command().aliases() == null ? List.of() : def.command().aliases();

            // Always remove stale entries first to ensure reload idempotency.
            removeKeys(known, prefixKey, name, aliases);

            Command cmd = new DynamicDialogCommand(plugin, def, dialogPlatform);
            // Bukkit's register returns false when the plain label was already taken and only the
            // prefixed label could be used. Removing the keys first keeps the plain label free on
            // reload.
            boolean ok = map.register(fallbackPrefix, cmd);

            if (ok) {
                registeredCommands.add(cmd);
                registered++;
                plugin.getLogger().info("Registered command /" + name + " from " + def.source().getPath());
            } else {
                plugin.getLogger().warning("Failed to register command /" + name + " from " + def.source().getPath());
            }
        }

        int skipped = Math.max(0, total - attempted);
        syncCommands();
        return new Result(registered, skipped, total, limit);
    }

    /**
     * Removes previously registered dynamic commands from command map and memory list.
     */
    public void unregisterAll() {
        CommandMap map = commandMap();
        Map<String, Command> known = knownCommands(map);
        if (map == null || known == null) {
            return;
        }

        String prefixKey = plugin.getName().toLowerCase(Locale.ROOT) + ":";

        // For each tracked command, builds the plain and prefixed forms of its name and aliases,
        // matching what removeKeys deletes.
        for (Command cmd : registeredCommands) {
            Set<String> keys = new HashSet<>();
            if (cmd.getName() != null && !cmd.getName().isBlank()) {
                String n = cmd.getName().toLowerCase(Locale.ROOT);
                keys.add(n);
                keys.add(prefixKey + n);
            }
            if (cmd.getAliases() != null) {
                for (String a : cmd.getAliases()) {
                    if (a != null && !a.isBlank()) {
                        String al = a.toLowerCase(Locale.ROOT);
                        keys.add(al);
                        keys.add(prefixKey + al);
                    }
                }
            }

            for (String k : keys) {
                // The identity check leaves alone any key that now maps to a different command.
                if (known.get(k) == cmd) {
                    known.remove(k);
                }
            }

            // Also remove any remaining entries that still point at this command.
            Iterator<Map.Entry<String, Command>> it = known.entrySet().iterator();
            // A second sweep removes keys outside the computed set, such as labels under another
            // prefix, that still reference this instance.
            while (it.hasNext()) {
                Map.Entry<String, Command> e = it.next();
                if (e.getValue() == cmd) {
                    it.remove();
                }
            }

            // Lets the command object reset its own registration state against the map.
            cmd.unregister(map);
        }

        // Emptied so a later registerAll starts tracking from scratch.
        registeredCommands.clear();
        syncCommands();
    }

    /**
     * Removes both plain and namespaced keys (`name` and `plugin:name`) for consistency.
     */
    private void removeKeys(Map<String, Command> known, String prefixKey, String name, List<String> aliases) {
        // Removes keys whatever command they map to, unlike unregisterAll. The name arrives
        // lowercased; aliases are lowercased here.
        known.remove(name);
        known.remove(prefixKey + name);
        for (String a : aliases) {
            if (a != null && !a.isBlank()) {
                String al = a.toLowerCase(Locale.ROOT);
                known.remove(al);
                known.remove(prefixKey + al);
            }
        }
    }

    /**
     * Triggers server-side command sync so clients receive updated command tree quickly.
     */
    private void syncCommands() {
        try {
            Object server = Bukkit.getServer();
            // Any failure, including the method being absent, is swallowed; registration stays in
            // place, only the command tree is not resent here.
            Method m = server.getClass().getMethod("syncCommands");
            m.setAccessible(true);
            m.invoke(server);
        } catch (Throwable ignored) {
            // best-effort
        }
    }

    /**
     * Reads `commandMap` field from server object via reflection.
     */
    private CommandMap commandMap() {
        try {
            Object server = Bukkit.getServer();
            // Searched up the class hierarchy because the field may be declared on a superclass of
            // the runtime server class.
            Field f = findField(server.getClass(), "commandMap");
            if (f == null) {
                return null;
            }
            f.setAccessible(true);
            Object v = f.get(server);
            // Any value that is not a CommandMap counts as inaccessible.
            return v instanceof CommandMap cm ? cm : null;
        } catch (Throwable t) {
            plugin.getLogger().warning("Cannot access CommandMap: " + t.getMessage());
            return null;
        }
    }

    /**
     * Reads mutable `knownCommands` map from command map implementation.
     */
    private Map<String, Command> knownCommands(CommandMap map) {
        if (map == null) {
            return null;
        }
        try {
            Field f = findField(map.getClass(), "knownCommands");
            if (f == null) {
                return null;
            }
            f.setAccessible(true);
            Object v = f.get(map);
            if (!(v instanceof Map<?, ?> m)) {
                return null;
            }
            @SuppressWarnings("unchecked")
            Map<String, Command> raw = (Map<String, Command>) m;
            // Removals must hit the backing map, so read-only or synchronized wrappers are peeled
            // off first.
            return unwrapMap(raw);
        } catch (Throwable t) {
            plugin.getLogger().warning("Cannot access knownCommands: " + t.getMessage());
            return null;
        }
    }

    /**
     * Unwraps unmodifiable/synchronized collection wrappers when possible.
     */
    private Map<String, Command> unwrapMap(Map<String, Command> map) {
        Map<String, Command> current = map;

        // At most eight wrapper layers are peeled, so a wrapper chain cannot loop forever.
        for (int i = 0; i < 8; i++) {
            if (current == null) {
                return null;
            }

            String n = current.getClass().getName();
            // Both wrapper kinds are unwrapped through a field named `m`; when that read fails,
            // the wrapper itself is returned as the working map.
            if (n.startsWith("java.util.Collections$Unmodifiable") || n.contains("Unmodifiable")) {
                Map<String, Command> inner = readInnerMap(current, "m");
                if (inner == null) {
                    return current;
                }
                current = inner;
                continue;
            }

            if (n.startsWith("java.util.Collections$Synchronized") || n.contains("Synchronized")) {
                Map<String, Command> inner = readInnerMap(current, "m");
                if (inner == null) {
                    return current;
                }
                current = inner;
                continue;
            }

            // Any class not matching a wrapper name is taken as the real map.
            return current;
        }

        return current;
    }

    /**
     * Returns null when the field is missing, holds no map, or reading throws; callers treat null
     * as "stop unwrapping".
     */
    private Map<String, Command> readInnerMap(Map<String, Command> wrapper, String fieldName) {
        try {
            Field f = findField(wrapper.getClass(), fieldName);
            if (f == null) {
                return null;
            }
            f.setAccessible(true);
            Object inner = f.get(wrapper);
            if (!(inner instanceof Map<?, ?> m)) {
                return null;
            }
            @SuppressWarnings("unchecked")
            Map<String, Command> raw = (Map<String, Command>) m;
            return raw;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Finds declared field in class hierarchy.
     */
    private Field findField(Class<?> type, String name) {
        Class<?> c = type;
        // Stops before Object, and returns null when no class in the chain declares the field.
        while (c != null && c != Object.class) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                c = c.getSuperclass();
            }
        }
        return null;
    }
}
