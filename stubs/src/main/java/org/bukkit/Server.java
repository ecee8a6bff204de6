// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.standin.ConsoleSender;
import org.bukkit.standin.StandInPlayer;

/** The server: three flat worlds, the players, the scheduler, the plugins and their commands. */
public class Server {
    private final File pluginsFolder;
    private final PrintStream out;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final ConsoleSender console = new ConsoleSender(this);

    public Server(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        worlds.put("world", new World("world", World.Environment.NORMAL));
        worlds.put("world_nether", new World("world_nether", World.Environment.NETHER));
        worlds.put("world_the_end", new World("world_the_end", World.Environment.THE_END));
        Bukkit.setServer(this);
    }

    public void print(String line) {
        out.println(line);
    }

    public File getPluginsFolder() {
        return pluginsFolder;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ConsoleSender getConsole() {
        return console;
    }

    public Player getPlayer(String name) {
        // Matches the whole name, ignoring case, and nothing else, unlike Paper, whose
        // getPlayer(String) falls back to the closest online player whose name starts with the
        // given text.
        StandInPlayer player = players.get(name.toLowerCase());
        return player != null && player.isOnline() ? player : null;
    }

    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public List<Player> getOnlinePlayers() {
        return players.values().stream().filter(StandInPlayer::isOnline).<Player>map(p -> p).toList();
    }

    /** The named player, who joins at spawn the first time and comes back online after a quit. */
    public StandInPlayer join(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        if (player == null) {
            player = new StandInPlayer(this, name, new Location(getWorld("world"), 0.5, 64, 0.5));
            players.put(name.toLowerCase(), player);
        }
        if (!player.isOnline()) {
            player.setOnline(true);
            print(player.getName() + " joined the game");
        }
        return player;
    }

    public JavaPlugin enablePlugin(ClassLoader loader) throws Exception {
        JavaPlugin plugin = JavaPlugin.load(this, loader);
        plugins.add(plugin);
        print("[" + plugin.getName() + "] Enabling " + plugin.getName());
        plugin.onEnable();
        return plugin;
    }

    public void disablePlugins() {
        for (JavaPlugin plugin : plugins) {
            print("[" + plugin.getName() + "] Disabling " + plugin.getName());
            plugin.onDisable();
            scheduler.cancelTasks(plugin);
            pluginManager.unregisterAll(plugin);
        }
        plugins.clear();
    }

    /** Ops hold every node; others the nodes plugin.yml gives to everyone. */
    public boolean isPermittedByDefault(String node, boolean op) {
        for (JavaPlugin plugin : plugins) {
            String def = plugin.getPermissionDefault(node);
            if (def != null) {
                return switch (def) {
                    case "true" -> true;
                    case "false" -> false;
                    // Only the exact text "not op" grants the node to non-ops in this stub; Bukkit
                    // also accepts forms such as "!op" and "notop", which here fall to the default
                    // branch and go to ops.
                    case "not op" -> !op;
                    default -> op;
                };
            }
        }
        return op;
    }

    /** Runs "/label args" for the sender through the executor of the plugin command of that name. */
    public void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().replaceFirst("^/", "").split("\\s+");
        String label = parts[0].toLowerCase();
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(label);
            if (command != null && command.getExecutor() != null) {
                try {
                    if (!command.getExecutor().onCommand(sender, command, label, args)) {
                        sender.sendMessage(Component.text(command.getUsage().replace("<command>", label)));
                    }
                } catch (RuntimeException e) {
                    plugin.getLogger().severe("Error running /" + label + ": " + e);
                    sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command"));
                }
                return;
            }
        }
        sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
    }

    /** Runs the scheduler for that many ticks, in real time (20 a second) when asked. */
    public void runTicks(long ticks, boolean realTime) throws InterruptedException {
        for (long i = 0; i < ticks; i++) {
            if (realTime) {
                Thread.sleep(50);
            }
            scheduler.tick();
        }
    }
}
