package com.obretix.dialogwindow.runtime;

import com.obretix.dialogwindow.DialogWindowPlugin;
import com.obretix.dialogwindow.config.InterfaceLoader;
import com.obretix.dialogwindow.config.YamlSmartMerge;
import com.obretix.dialogwindow.model.InterfaceDef;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Loads and stores all declarative interfaces from filesystem.
 *
 * - loadAll() recursively scans the whole interfaces tree through a stack-based DFS.
 * - One broken file is isolated: plugin logs the warning and still loads remaining files.
 */
public final class InterfaceRegistry {
    private static final String INTERNAL_DEFAULTS_RESOURCE = "interfaces/_defaults.yml";
    private static final String EXAMPLES_FOLDER_NAME = "examples";

    private final DialogWindowPlugin plugin;
    private final InterfaceLoader loader = new InterfaceLoader();

    /**
     * Current active definitions indexed by lowercase command name.
     */
    private final Map<String, InterfaceDef> interfaces = new HashMap<>();

    public InterfaceRegistry(DialogWindowPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Creates folder structure and writes a built-in example file unless examples are excluded.
     */
    public void ensureFolders() {
        File root = interfacesRoot();
        root.mkdirs();

        if (excludeExamplesFolder()) {
            return;
        }

        File examples = new File(root, EXAMPLES_FOLDER_NAME);
        examples.mkdirs();

        File warp = new File(examples, "warp.yml");
        if (!warp.exists()) {
            // saveResource would write below interfaces/ whatever the root is, so the example is
            // copied into this root's own examples folder.
            try (InputStream in = plugin.getResource("interfaces/examples/warp.yml")) {
                Files.copy(in, warp.toPath());
            } catch (Exception e) {
                plugin.getLogger().warning("Could not save " + warp.getPath() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Runs YAML defaults smart-merge on every interface file.
     */
    public void smartMergeInterfaces() {
        File root = interfacesRoot();
        List<File> files = collectYamlFiles(root);
        for (File f : files) {
            YamlSmartMerge.mergeResourceDefaultsIntoExistingFile(plugin, INTERNAL_DEFAULTS_RESOURCE, f);
        }
    }

    /**
     * Clears the registry and loads all interface YAML files from root directory.
     */
    public void loadAll() {
        interfaces.clear();

        File root = interfacesRoot();
        List<File> files = collectYamlFiles(root);

        for (File f : files) {
            try {
                InterfaceDef def = loader.load(f);
                interfaces.put(def.command().name().toLowerCase(Locale.ROOT), def);
                plugin.getLogger().info("Loaded interface: " + f.getPath() + " -> /" + def.command().name());
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to load interface " + f.getPath() + ": " + e.getMessage());
            }
        }
    }

    /**
     * Returns immutable snapshot of registered interfaces.
     */
    public Collection<InterfaceDef> snapshot() {
        return List.copyOf(interfaces.values());
    }

    /**
     * Resolves configured interfaces root directory.
     */
    private File interfacesRoot() {
        String rootName = plugin.getConfig().getString("interfaces-root", "interfaces");
        return new File(plugin.getDataFolder(), rootName);
    }

    /**
     * Checks whether example files must be excluded from command/interface discovery.
     */
    private boolean excludeExamplesFolder() {
        return plugin.getConfig().getBoolean("exclude-examples-folder", false);
    }

    /**
     * Returns true if a file belongs to excluded examples folder and should be skipped.
     */
    private boolean shouldSkipFile(File file) {
        if (!excludeExamplesFolder()) {
            return false;
        }

        File root = interfacesRoot();
        File examplesFolder = new File(root, EXAMPLES_FOLDER_NAME);

        try {
            String filePath = file.getCanonicalPath();
            String examplesPath = examplesFolder.getCanonicalPath() + File.separator;
            return filePath.startsWith(examplesPath);
        } catch (Exception ignored) {
            String marker = File.separator + EXAMPLES_FOLDER_NAME + File.separator;
            return file.getPath().contains(marker);
        }
    }

    /**
     * Collects all .yml/.yaml files recursively.
     *
     * Directories are checked through a child path inside them, so the excluded
     * examples folder itself and everything below it are not traversed.
     */
    private List<File> collectYamlFiles(File root) {
        List<File> out = new ArrayList<>();

        Deque<File> stack = new ArrayDeque<>();
        stack.push(root);

        while (!stack.isEmpty()) {
            File dir = stack.pop();
            File[] children = dir.listFiles();
            if (children == null) {
                continue;
            }

            for (File c : children) {
                if (c.isDirectory()) {
                    if (!shouldSkipFile(new File(c, ".skip"))) {
                        stack.push(c);
                    }
                    continue;
                }

                if (shouldSkipFile(c)) {
                    continue;
                }

                String n = c.getName().toLowerCase(Locale.ROOT);
                if (n.endsWith(".yml") || n.endsWith(".yaml")) {
                    out.add(c);
                }
            }
        }

        return out;
    }
}
