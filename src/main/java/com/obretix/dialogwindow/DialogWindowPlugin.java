/*
 * Plugin entry point that wires everything up on enable. It merges the bundled default config.yml
 * and messages.yml into the data folder, then loads messages and picks a Paper or Spigot dialog
 * platform. It then loads every interface file and registers one dynamic command per interface.
 * The same registry and registrar instances are handed to the reload command, so a reload rebuilds
 * exactly what onEnable built. The order matters: config files must be merged before Messages and
 * the registry read them, and the platform must exist before the registrar is built, because every
 * registered command shows its dialogs through it.
 */
package com.obretix.dialogwindow;

import com.obretix.dialogwindow.command.ReloadCommand;
import com.obretix.dialogwindow.command.ReportCommand;
import com.obretix.dialogwindow.config.Messages;
import com.obretix.dialogwindow.config.YamlSmartMerge;
import com.obretix.dialogwindow.external.morelib.core.functions.ServerSoftware;
import com.obretix.dialogwindow.platform.DialogPlatform;
import com.obretix.dialogwindow.platform.PaperDialogPlatform;
import com.obretix.dialogwindow.platform.PlatformDetector;
import com.obretix.dialogwindow.platform.SpigotDialogPlatform;
import com.obretix.dialogwindow.runtime.CommandRegistrar;
import com.obretix.dialogwindow.runtime.InterfaceRegistry;
import org.bstats.bukkit.Metrics;
import com.obretix.dialogwindow.util.ServiceHandler;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

public final class DialogWindowPlugin extends JavaPlugin {

    private InterfaceRegistry interfaceRegistry;
    private CommandRegistrar commandRegistrar;
    private Messages messages;
    private ServiceHandler service;
    private DialogPlatform dialogPlatform;
    private final int commandLimit = -1;

    @Override
    public void onEnable() {
        // Runs first so that reloadConfig and Messages.load below read files that already contain
        // any keys newly added to the defaults.
        ensureSmartMergedCoreConfigs();

        this.service = new ServiceHandler(getLogger(), "DW", "DialogWindow", ServerSoftware.SPIGOT, this);

        this.messages = new Messages(this);
        this.messages.load();

        // The platform is chosen once and fixed for the plugin's lifetime; every dynamic command
        // created by the registrar shows dialogs through this instance.
        this.dialogPlatform = PlatformDetector.isPaper() ? new PaperDialogPlatform(this) : new SpigotDialogPlatform(this);
        getLogger().info("Using " + dialogPlatform.name());

        this.interfaceRegistry = new InterfaceRegistry(this);
        this.commandRegistrar = new CommandRegistrar(this, dialogPlatform);

        // Folders must exist before the merge writes into them, and loading must finish before the
        // snapshot is registered; ReloadCommand repeats this same sequence.
        interfaceRegistry.ensureFolders();
        interfaceRegistry.smartMergeInterfaces();
        interfaceRegistry.loadAll();
        commandRegistrar.registerAll(interfaceRegistry.snapshot());

        // Both commands must be declared in the plugin descriptor, because getCommand returns null
        // for undeclared names and setExecutor would then throw.
        getCommand("dwreload").setExecutor(new ReloadCommand(this, interfaceRegistry, commandRegistrar));
        getCommand("dwreport").setExecutor(new ReportCommand(service));

        // Any failure to start bStats metrics is swallowed so that it cannot abort enabling.
        try { new Metrics(this, 29697); } catch (Exception ignored) {}
        getLogger().info(String.format("Version %1s is enabled!", getDescription().getVersion()));
    }

    private void ensureSmartMergedCoreConfigs() {
        getDataFolder().mkdirs();

        File cfg = new File(getDataFolder(), "config.yml");
        YamlSmartMerge.mergeResourceIntoFile(this, "config.yml", cfg);
        // Re-reads config.yml after the merge so that getConfig reflects the merged file rather
        // than a copy cached before the merge.
        reloadConfig();

        File msg = new File(getDataFolder(), "messages.yml");
        YamlSmartMerge.mergeResourceIntoFile(this, "messages.yml", msg);
    }

    public int commandLimit() { return commandLimit; }
    public Messages messages() { return messages; }

    @Override
    public void onDisable() {
        // The null check covers an onEnable that failed before the registrar was assigned.
        if (commandRegistrar != null) commandRegistrar.unregisterAll();
    }
}
