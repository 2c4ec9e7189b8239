// Stand-in for the server API's plugin.yml: name, version, main class and commands.
package org.bukkit.plugin;

import java.io.Reader;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final ConfigurationSection commands;

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
        this.commands = new ConfigurationSection();
    }

    public PluginDescriptionFile(Reader pluginYml) {
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(pluginYml);
        // Missing name, version or main are not checked here; Bukkit throws
        // InvalidDescriptionException.
        this.name = yml.getString("name");
        this.version = yml.getString("version");
        this.main = yml.getString("main");
        ConfigurationSection cmds = yml.getConfigurationSection("commands");
        this.commands = cmds == null ? new ConfigurationSection() : cmds;
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    /** One section a command, holding its description, usage and aliases. */
    public ConfigurationSection getCommands() { return commands; }
}
