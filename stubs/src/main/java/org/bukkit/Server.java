// Stand-in for the running server: holds the command map, the plugin manager, the scheduler, the
// console and the online players, and prints what a server would show to the PrintStream it gets.
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.command.CommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class Server {
    private final PrintStream out;
    // Plugins reach these two through reflection, as they do on a real server.
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final PluginManager pluginManager = new PluginManager();
    private final Scheduler scheduler = new Scheduler();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Logger logger;
    private final CommandSender console;

    public Server(PrintStream out) {
        this.out = out;
        this.logger = logger("");
        this.console = new CommandSender() {
            @Override public String getName() { return "CONSOLE"; }
            @Override public boolean hasPermission(String permission) { return true; }
            @Override public void sendMessage(String message) { out.println("[console] " + message); }
            @Override public void sendMessage(Component message) { sendMessage(plain(message)); }
        };
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    public String getName() { return "StandIn"; }
    public String getVersion() { return "1.21.8-standin"; }
    public PrintStream out() { return out; }
    public Logger getLogger() { return logger; }
    public SimpleCommandMap getCommandMap() { return commandMap; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public CommandSender getConsoleSender() { return console; }

    /** A logger that prints each record as a server console line. */
    public Logger logger(String prefix) {
        Logger l = Logger.getAnonymousLogger();
        l.setUseParentHandlers(false);
        l.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                out.println("[" + r.getLevel() + "] " + prefix + r.getMessage());
                if (r.getThrown() != null) r.getThrown().printStackTrace(out);
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        return l;
    }

    /** Sends the command tree to the players; the stand-in has no clients, so nothing goes out. */
    public void syncCommands() {}

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        logger.info(sender.getName() + " issued server command: /" + commandLine);
        if (commandMap.dispatch(sender, commandLine)) return true;
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    /**
     * No PlayerJoinEvent is fired here, unlike on a real server, where listeners see each join.
     */
    public void join(Player player) {
        players.put(player.getName().toLowerCase(Locale.ROOT), player);
        logger.info(player.getName() + " joined the game");
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName().toLowerCase(Locale.ROOT));
        logger.info(player.getName() + " left the game");
    }

    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }
    /**
     * Only an exact, case-insensitive name matches here; Bukkit's getPlayer(String) also takes a
     * name prefix when no exact match is online.
     */
    public Player getPlayer(String name) { return name == null ? null : players.get(name.toLowerCase(Locale.ROOT)); }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayer(name);
        return online != null ? online : offline(offlineId(name), name);
    }

    /** The id a server without online mode gives the player with this name. */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player online = getPlayer(id);
        return online != null ? online : offline(id, null);
    }

    private static OfflinePlayer offline(UUID id, String name) {
        return new OfflinePlayer() {
            @Override public UUID getUniqueId() { return id; }
            @Override public String getName() { return name; }
        };
    }

    /** Runs the tasks queued before this tick; tasks they queue wait for the next one. */
    public void tick() { scheduler.tick(); }

    public Spigot spigot() { return new Spigot(); }

    public class Spigot {
        public void broadcast(BaseComponent... components) {
            for (Player p : getOnlinePlayers()) p.spigot().sendMessage(components);
            console.spigot().sendMessage(components);
        }
    }

    private static final class Scheduler implements BukkitScheduler {
        private final Deque<Runnable> queue = new ArrayDeque<>();

        /**
         * The plugin argument is ignored, so a disabled plugin can still queue tasks; Bukkit's
         * scheduler rejects tasks from a disabled plugin.
         */
        @Override
        public synchronized BukkitTask runTask(Plugin plugin, Runnable task) {
            queue.add(task);
            return new BukkitTask() {};
        }

        void tick() {
            List<Runnable> due;
            synchronized (this) {
                due = new ArrayList<>(queue);
                queue.clear();
            }
            due.forEach(Runnable::run);
        }
    }
}
