// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/** A plugin as loaded from its plugin.yml: name, main class, commands and permissions. */
public abstract class JavaPlugin {
    private Server server;
    private String name;
    private File dataFolder;
    private ClassLoader classLoader;
    private Logger logger;
    private FileConfiguration config;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private ConfigurationSection permissions;

    public static JavaPlugin load(Server server, ClassLoader loader) throws IOException, ReflectiveOperationException {
        YamlConfiguration description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IOException("No plugin.yml found");
            }
            description = YamlConfiguration.loadConfiguration(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main"), true, loader)
                .getDeclaredConstructor().newInstance();
        plugin.server = server;
        plugin.name = description.getString("name");
        plugin.classLoader = loader;
        plugin.dataFolder = new File(server.getPluginsFolder(), plugin.name);
        plugin.permissions = description.getConfigurationSection("permissions");
        ConfigurationSection commandSection = description.getConfigurationSection("commands");
        if (commandSection != null) {
            for (String command : commandSection.getKeys(false)) {
                plugin.commands.put(command, new PluginCommand(command, commandSection.getString(command + ".usage", "/" + command)));
            }
        }
        plugin.logger = Logger.getAnonymousLogger();
        plugin.logger.setUseParentHandlers(false);
        plugin.logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ";
                server.print("[" + plugin.name + "] " + level + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        return plugin;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public String getName() {
        return name;
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginCommand getCommand(String command) {
        return commands.get(command);
    }

    /** The "default" that plugin.yml gives the permission node (true, false, op, not op), or null. */
    public String getPermissionDefault(String node) {
        return permissions == null ? null : permissions.getString(node + ".default");
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * Loads only the file in the data folder. Paper also sets the jar's own config.yml as
     * defaults, so here a key missing from the saved file reads as absent instead of falling back
     * to the jar's value.
     */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        try (InputStream in = classLoader.getResourceAsStream("config.yml")) {
            // A jar without config.yml makes this do nothing, where Paper's saveResource throws
            // IllegalArgumentException for a missing embedded resource.
            if (in != null) {
                dataFolder.mkdirs();
                Files.copy(in, file.toPath());
            }
        } catch (IOException e) {
            logger.warning("Could not save config.yml: " + e.getMessage());
        }
    }
}
