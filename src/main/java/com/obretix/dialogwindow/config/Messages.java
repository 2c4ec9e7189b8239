/*
 * Loads messages.yml and sends prefixed, placeholder-filled messages to command senders. load
 * re-merges defaults into the file and then parses it, so it must run before raw or send. send
 * builds prefix plus message, substitutes {key} placeholders, then formats the text, resolving it
 * against the player when the sender is one.
 */
package com.obretix.dialogwindow.config;

import com.obretix.dialogwindow.dialog.MiniMsg;
import com.obretix.dialogwindow.util.TextResolver;

import java.io.File;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class Messages {

    private final JavaPlugin plugin;
    private YamlConfiguration config;

    public Messages(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {
        var file = new File(plugin.getDataFolder(), "messages.yml");
        // Merging on every load means a reload also picks up keys newly added to the bundled
        // defaults.
        YamlSmartMerge.mergeResourceIntoFile(plugin, "messages.yml", file);
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    public String raw(String key) {
        var v = config.getString(key);
        // A missing key returns the key itself, so an unknown message path shows up as that path
        // in chat.
        if (v == null) return key;
        return v;
    }

    public void send(CommandSender sender, String key) {
        send(sender, key, Map.of());
    }

    public void send(CommandSender sender, String key, Map<String, String> vars) {
        var prefix = raw("messages.prefix");
        var msg = raw(key);
        var full = (prefix == null ? "" : prefix) + (msg == null ? "" : msg);

        // Placeholders are replaced after the prefix is joined on, so they also apply inside the
        // prefix; with vars {player=Steve}, "Hi {player}" becomes "Hi Steve".
        for (var e : vars.entrySet()) {
            full = full.replace("{" + e.getKey() + "}", e.getValue());
        }

        // Only players get TextResolver's player-specific resolution and player-aware formatting;
        // other senders receive the text formatted without a player.
        if (sender instanceof Player p) {
            sender.sendMessage(MiniMsg.c(TextResolver.resolve(p, full), p));
        } else {
            sender.sendMessage(MiniMsg.c(full));
        }
    }
}
