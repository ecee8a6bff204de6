// Stand-in for the Paper server: part of the console host that plays the server for the plugins.
package org.bukkit.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.entity.Entity;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Starts one plugin in the stand-in server and runs the actions read one a line (see README):
 * java -jar stubs/target/paper-standin.jar PLUGIN.jar
 */
public class ConsoleHost {
    private final Server server;
    private final ClassLoader pluginLoader;

    public ConsoleHost(File pluginsFolder, PrintStream out, ClassLoader pluginLoader) {
        this.server = new Server(pluginsFolder, out);
        this.pluginLoader = pluginLoader;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: java -jar paper-standin.jar <plugin jar>");
            System.exit(2);
        }
        URLClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
                ConsoleHost.class.getClassLoader());
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        ConsoleHost host = new ConsoleHost(new File("plugins"), out, loader);
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && host.run(line)) {
            // one action a line
        }
        host.stop();
    }

    public Server getServer() {
        return server;
    }

    public JavaPlugin start() throws Exception {
        return server.enablePlugin(pluginLoader);
    }

    /** Disables the plugin, which saves. */
    public void stop() {
        server.disablePlugins();
    }

    public StandInPlayer player(String name) {
        return server.join(name);
    }

    /** Runs one action; false at stop. */
    public boolean run(String line) throws InterruptedException {
        String action = line.trim();
        if (action.isEmpty() || action.startsWith("#")) {
            return true;
        }
        String[] t = action.split("\\s+");
        try {
            switch (t[0]) {
                case "stop" -> {
                    return false;
                }
                case "console" -> server.dispatch(server.getConsole(), action.substring("console".length()));
                case "tp" -> {
                    StandInPlayer player = player(t[1]);
                    player.moveTo(new Location(world(t, 5), Double.parseDouble(t[2]), Double.parseDouble(t[3]),
                            Double.parseDouble(t[4])));
                    // The move stands whatever listeners do with the event, while in Paper a
                    // cancelled PlayerMoveEvent puts the player back where they were.
                    server.getPluginManager().callEvent(new PlayerMoveEvent(player));
                }
                case "block" -> block(t, 1, 5).setType(Material.valueOf(t[4].toUpperCase()));
                case "chest" -> {
                    Block block = block(t, 1, 6);
                    if (block.getType() != Material.CHEST) {
                        block.setType(Material.CHEST);
                    }
                    ((Chest) block.getState()).getInventory()
                            .addItem(new ItemStack(Material.valueOf(t[4].toUpperCase()), Integer.parseInt(t[5])));
                }
                case "mob" -> {
                    World world = world(t, 4);
                    world.getEntities().add(new StandInEntity.Mob(new Location(world, Double.parseDouble(t[1]),
                            Double.parseDouble(t[2]), Double.parseDouble(t[3]))));
                }
                case "hold" -> player(t[1]).getInventory().setItemInMainHand(
                        new ItemStack(Material.valueOf(t[2].toUpperCase()), t.length > 3 ? Integer.parseInt(t[3]) : 1));
                case "sneak" -> player(t[1]).setSneaking(t[2].equals("on"));
                case "frame" -> server.getPluginManager().callEvent(new PlayerInteractEntityEvent(player(t[1]), frame(t)));
                case "use" -> {
                    StandInPlayer player = player(t[1]);
                    Block block = block(t, 2, 5);
                    PlayerInteractEvent event = server.getPluginManager()
                            .callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, block));
                    if (!event.isCancelled() && block.getState() instanceof Chest chest) {
                        player.openInventory(chest.getInventory());
                    }
                }
                case "click" -> {
                    StandInPlayer player = player(t[1]);
                    if (player.getOpenScreen() == null) {
                        server.print("[" + player.getName() + "] has no screen open");
                    } else {
                        server.getPluginManager().callEvent(
                                new InventoryClickEvent(player, player.getOpenScreen(), Integer.parseInt(t[2])));
                    }
                }
                case "damage" -> server.getPluginManager().callEvent(new EntityDamageEvent(player(t[1])));
                case "perm" -> player(t[1]).setPermission(t[2].replaceFirst("^-", ""), !t[2].startsWith("-"));
                case "op" -> player(t[1]).setOp(true);
                case "where" -> {
                    StandInPlayer player = player(t[1]);
                    server.print("[" + player.getName() + "] at " + player.where());
                }
                case "inv" -> {
                    StandInPlayer player = player(t[1]);
                    ItemStack[] contents = player.getInventory().getContents();
                    for (int slot = 0; slot < contents.length; slot++) {
                        if (contents[slot] != null) {
                            server.print("[" + player.getName() + "] carries in slot " + slot + ": " + contents[slot]);
                        }
                    }
                }
                case "wait" -> server.runTicks(Math.round(Double.parseDouble(t[1]) * 20), true);
                // Unlike Paper, leaving fires no PlayerQuitEvent. Plugins learn of it only through
                // the InventoryCloseEvent sent when a screen was open, and through isOnline
                // turning false.
                case "quit" -> {
                    StandInPlayer player = player(t[1]);
                    player.closeInventory();
                    player.setOnline(false);
                    server.print(player.getName() + " left the game");
                }
                default -> {
                    if (t.length < 2 || !t[1].startsWith("/")) {
                        server.print("[host] Unknown action: " + action);
                        return true;
                    }
                    StandInPlayer player = player(t[0]);
                    // Typing in chat closes the screen in front of the player, as in the game.
                    player.closeInventory();
                    // The command goes straight to dispatch; Paper first fires
                    // PlayerCommandPreprocessEvent, which plugins can cancel or rewrite.
                    server.dispatch(player, action.substring(t[0].length()));
                }
            }
        } catch (RuntimeException e) {
            server.print("[host] Could not run \"" + action + "\": " + e);
        }
        return true;
    }

    private World world(String[] t, int index) {
        World world = server.getWorld(t.length > index ? t[index] : "world");
        if (world == null) {
            throw new IllegalArgumentException("No world " + t[index]);
        }
        return world;
    }

    private Block block(String[] t, int first, int worldIndex) {
        return world(t, worldIndex).getBlockAt(Integer.parseInt(t[first]), Integer.parseInt(t[first + 1]),
                Integer.parseInt(t[first + 2]));
    }

    /** The item frame hung in that block, hung there now if there is none. */
    private Entity frame(String[] t) {
        Block block = block(t, 2, 5);
        for (Entity entity : block.getWorld().getEntities()) {
            if (entity instanceof StandInEntity.Frame && entity.getLocation().getBlock().getLocation().equals(block.getLocation())) {
                return entity;
            }
        }
        Location centre = block.getLocation().add(0.5, 0.5, 0.5);
        Entity frame = new StandInEntity.Frame(centre);
        block.getWorld().getEntities().add(frame);
        return frame;
    }
}
