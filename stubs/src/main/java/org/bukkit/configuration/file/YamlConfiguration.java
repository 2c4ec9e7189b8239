// Stand-in for the server API's YAML configuration: loads and saves real YAML with snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends ConfigurationSection {
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    /** A missing file gives an empty configuration; YAML that does not parse throws. */
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.isFile()) return new YamlConfiguration();
        // Read and parse failures propagate here; Bukkit logs them and returns the configuration
        // instead.
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException ex) {
            throw new IllegalArgumentException("Cannot read " + file, ex);
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        Object root = new Yaml().load(reader);
        // A top level that is not a map, e.g. a list, silently gives an empty configuration;
        // Bukkit logs an error.
        if (root instanceof Map<?, ?> map) map.forEach((k, v) -> config.set(String.valueOf(k), v));
        return config;
    }

    public YamlConfigurationOptions options() { return options; }

    public void addDefault(String path, Object value) { defaults.put(path, value); }

    public String saveToString() {
        if (options.copyDefaults) defaults.forEach((k, v) -> { if (!contains(k)) set(k, v); });
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        String header = options.header == null ? "" : "# " + options.header.replace("\n", "\n# ") + "\n";
        Map<String, Object> map = toMap();
        return header + (map.isEmpty() ? "" : new Yaml(dump).dump(map));
    }

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
