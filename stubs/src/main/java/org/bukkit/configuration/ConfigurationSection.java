// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** Values under dotted paths; a nested section is a ConfigurationSection of its own. */
public class ConfigurationSection {
    protected final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * No defaults layer exists here: a missing path gives null or the def argument, whereas
     * Bukkit's get also falls back to the configuration's defaults before giving up.
     */
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        return values.get(path.substring(0, dot)) instanceof ConfigurationSection section
                ? section.get(path.substring(dot + 1)) : null;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                values.remove(path);
            } else {
                values.put(path, value);
            }
            return;
        }
        String head = path.substring(0, dot);
        if (!(values.get(head) instanceof ConfigurationSection)) {
            if (value == null) {
                return;
            }
            values.put(head, new ConfigurationSection());
        }
        ((ConfigurationSection) values.get(head)).set(path.substring(dot + 1), value);
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof ConfigurationSection section) {
                for (String key : section.getKeys(true)) {
                    keys.add(entry.getKey() + "." + key);
                }
            }
        }
        return keys;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number n ? n.intValue() : def;
    }

    public long getLong(String path) {
        return getLong(path, 0L);
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number n ? n.longValue() : def;
    }

    public double getDouble(String path) {
        return getDouble(path, 0.0);
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }
}
