package com.obretix.dialogwindow.external.morelib.core.functions;

import com.obretix.dialogwindow.external.morelib.core.player.CorePlayer;
import com.obretix.dialogwindow.external.morelib.spigot.SendSpigotMessage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Holds what the library needs of its plugin: logger, message prefix, name, server software and the
 * server object (the plugin itself on Spigot).
 */
public class CoreFunctions {

    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    private final Logger logger;
    private final String prefix;
    private final String pluginName;
    private final ServerSoftware software;
    private final Object server;

    public CoreFunctions(Logger logger, String prefix, String pluginName, ServerSoftware software, Object server) {
        this.logger = logger;
        this.prefix = prefix;
        this.pluginName = pluginName;
        this.software = software;
        this.server = server;
    }

    public Object getServer() {
        return server;
    }

    /**
     * Writes a plain-text report for looking into a problem into the plugin's data folder and tells
     * the asker where it is. A report that cannot be written is logged.
     */
    public void createReportFile(CorePlayer player) {
        Plugin plugin = (Plugin) server;
        LocalDateTime now = LocalDateTime.now();
        File file = new File(plugin.getDataFolder(), "report-" + now.format(FILE_TIME) + ".txt");
        String report = String.join(System.lineSeparator(),
                pluginName + " report",
                "Time: " + now,
                "Plugin: " + pluginName + " " + plugin.getDescription().getVersion(),
                "Server: " + Bukkit.getName() + " " + Bukkit.getVersion() + " (" + software + ")",
                "Java: " + System.getProperty("java.version") + " (" + System.getProperty("java.vendor") + ")",
                "OS: " + System.getProperty("os.name") + " " + System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")",
                "Requested by: " + player.getName() + (player.getUuid() == null ? "" : " (" + player.getUuid() + ")"),
                "");
        try {
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), report);
        } catch (IOException ex) {
            logger.warning("Could not write report " + file.getPath() + ": " + ex.getMessage());
            return;
        }
        SendSpigotMessage.send(player, "[" + prefix + "] Report written to " + file.getPath());
    }
}
