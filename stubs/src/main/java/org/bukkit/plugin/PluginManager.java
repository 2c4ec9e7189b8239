// Stand-in for the server API's plugin manager: loads a plugin jar (or classes folder) in a class
// loader of its own, enables and disables plugins, and calls listeners' @EventHandler methods.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Registered> handlers = new ArrayList<>();

    private record Registered(Listener listener, Method method, Plugin plugin) {}

    /** Reads the plugin.yml in file, creates its main class and registers its commands; its data folder lies in pluginsFolder. */
    public JavaPlugin loadPlugin(File file, File pluginsFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, PluginManager.class.getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IllegalArgumentException(file + " holds no plugin.yml");
        PluginDescriptionFile description;
        try (Reader reader = new InputStreamReader(yml.openStream(), StandardCharsets.UTF_8)) {
            description = new PluginDescriptionFile(reader);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(Bukkit.getServer(), description, new File(pluginsFolder, description.getName()), loader);
        for (String name : description.getCommands().getKeys(false)) {
            ConfigurationSection section = description.getCommands().getConfigurationSection(name);
            PluginCommand command = new PluginCommand(name, plugin);
            if (section != null) {
                command.setDescription(section.getString("description", ""));
                command.setAliases(section.getStringList("aliases"));
            }
            Bukkit.getServer().getCommandMap().register(description.getName(), command);
        }
        return plugin;
    }

    public void enablePlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
        plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), t);
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin.getName());
        // Only event handlers are dropped; Bukkit also cancels the plugin's tasks and unregisters
        // its services.
        handlers.removeIf(h -> h.plugin == plugin);
        ((JavaPlugin) plugin).setEnabled(false);
    }

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods, inherited ones included, are found, so a private @EventHandler is
        // never registered; Bukkit also takes a listener's non-public declared methods.
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                handlers.add(new Registered(listener, m, plugin));
            }
        }
    }

    public void callEvent(Event event) {
        // Handlers run in registration order with no priority or cancellation checks, unlike
        // Bukkit, which orders them by EventPriority.
        for (Registered h : List.copyOf(handlers)) {
            if (!h.method.getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (ReflectiveOperationException ex) {
                h.plugin.getLogger().log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to " + h.plugin.getName(), ex.getCause());
            }
        }
    }
}
