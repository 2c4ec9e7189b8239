/*
 * Adds keys missing from a user's YAML file by copying them from the plugin's bundled resource of
 * the same name, leaving existing values alone. Both public methods load the file and the
 * resource, run the shared mergeSections pass, and save only when something was added. They differ
 * only when the file is absent: the first writes out the whole resource, while the second does
 * nothing. Failures are logged as warnings and reported as false rather than thrown.
 */
package com.obretix.dialogwindow.config;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class YamlSmartMerge {

    private YamlSmartMerge() {}

    /**
     * Diff-only merge: add keys (and nested sections) that exist in defaults (resource)
     * but are missing in the actual file.
     */
    public static boolean mergeResourceIntoFile(JavaPlugin plugin, String resourcePath, File targetFile) {
        try {
            // If target doesn't exist: create from default resource
            if (!targetFile.exists()) {
                targetFile.getParentFile().mkdirs();
                // saveResource with replace=false writes the bundled copy as is, and the method
                // reports true because a file was created.
                plugin.saveResource(resourcePath, false);
                return true;
            }

            YamlConfiguration existing = YamlConfiguration.loadConfiguration(targetFile);

            InputStream in = plugin.getResource(resourcePath);
            // Without a bundled resource there is nothing to merge, so the file is left as it is.
            if (in == null) return false;

            YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(in, StandardCharsets.UTF_8)
            );

            boolean changed = mergeSections(defaults, existing);

            if (changed) {
                existing.save(targetFile);
            }

            return changed;
        } catch (Exception e) {
            plugin.getLogger().warning("Smart-merge failed for " + targetFile.getPath() + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Merge defaults from resource into an already-existing target file.
     * Unlike {@link #mergeResourceIntoFile(JavaPlugin, String, File)}, this will NOT create
     * the target file if it doesn't exist.
     */
    public static boolean mergeResourceDefaultsIntoExistingFile(JavaPlugin plugin, String resourcePath, File targetFile) {
        try {
            if (!targetFile.exists()) return false;

            YamlConfiguration existing = YamlConfiguration.loadConfiguration(targetFile);

            InputStream in = plugin.getResource(resourcePath);
            if (in == null) return false;

            YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(in, StandardCharsets.UTF_8)
            );

            // Returns true only when at least one key or section was added and the file was
            // rewritten.
            boolean changed = mergeSections(defaults, existing);
            if (changed) existing.save(targetFile);
            return changed;
        } catch (Exception e) {
            plugin.getLogger().warning("Smart-merge failed for " + targetFile.getPath() + ": " + e.getMessage());
            return false;
        }
    }

    private static boolean mergeSections(YamlConfiguration from, YamlConfiguration into) {
        boolean changed = false;

        // Deep keys list both section paths and leaf paths; for example, defaults holding a.b and
        // a.c yield a, a.b and a.c.
        Set<String> keys = from.getKeys(true);

        for (String key : keys) {
            Object defVal = from.get(key);

            if (defVal instanceof ConfigurationSection) {
                // If the path holds a plain value in the user's file, createSection replaces that
                // value with an empty section.
                if (!into.isConfigurationSection(key)) {
                    into.createSection(key);
                    changed = true;
                }
                continue;
            }

            // Values already present are never overwritten, and keys found only in the user's file
            // are kept; for example, defaults a.b=1 and a.c=2 merged into a.b=5 add a.c=2 and keep
            // a.b=5.
            if (!into.contains(key)) {
                into.set(key, defVal);
                changed = true;
            }
        }

        return changed;
    }
}
