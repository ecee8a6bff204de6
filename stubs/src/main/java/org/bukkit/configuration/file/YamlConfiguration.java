// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.meta.ItemMeta;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** YAML through SnakeYAML; an ItemMeta is written as a map tagged "==: ItemMeta" and read back as one. */
public class YamlConfiguration extends FileConfiguration {

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                config.fill(config, new Yaml().load(reader));
            } catch (IOException | RuntimeException e) {
                System.err.println("Could not load " + file + ": " + e.getMessage());
            }
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(InputStream in) {
        YamlConfiguration config = new YamlConfiguration();
        config.fill(config, new Yaml().load(in));
        return config;
    }

    private void fill(ConfigurationSection section, Object loaded) {
        if (!(loaded instanceof Map<?, ?> map)) {
            return;
        }
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            // Only ItemMeta maps directly under a key are turned back into objects; such maps
            // inside lists stay plain maps, whereas Bukkit's YAML loader rebuilds any registered
            // serializable type wherever it appears.
            if (entry.getValue() instanceof Map<?, ?> child && "ItemMeta".equals(child.get("=="))) {
                section.set(key, ItemMeta.deserialize(child));
            } else if (entry.getValue() instanceof Map<?, ?> child) {
                ConfigurationSection sub = new ConfigurationSection();
                fill(sub, child);
                section.set(key, sub);
            } else {
                section.set(key, entry.getValue());
            }
        }
    }

    private static Object plain(Object value) {
        if (value instanceof ConfigurationSection section) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (String key : section.getKeys(false)) {
                map.put(key, plain(section.get(key)));
            }
            return map;
        }
        if (value instanceof ItemMeta meta) {
            return meta.serialize();
        }
        if (value instanceof List<?> list) {
            List<Object> copy = new ArrayList<>();
            list.forEach(item -> copy.add(plain(item)));
            return copy;
        }
        return value;
    }

    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Map<?, ?> map = (Map<?, ?>) plain(this);
        return map.isEmpty() ? "" : new Yaml(options).dump(map);
    }

    @Override
    public void save(File file) throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }
}
