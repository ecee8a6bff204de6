/*
 * Sends a player to one of their saved homes, either at once or after a countdown. The home name
 * (default "home") is resolved to a Location through the home manager. Delay, sound, title and
 * boss bar behaviour come from the config manager. With a positive delay and no bypass permission,
 * a repeating scheduler task runs once per second: it updates the boss bar, cancels if the player
 * goes offline or moves, and teleports when the count reaches zero. Otherwise the teleport happens
 * inside the command call. The task captures the player, the home location and the starting
 * position, and hides the boss bar on each path that ends it.
 */
package com.norrivex.essentials.commands.home;

import com.norrivex.essentials.IdleEssentials;

import java.time.Duration;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class HomeCommand implements CommandExecutor {

    private final IdleEssentials plugin;

    public HomeCommand(IdleEssentials plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;

            if (!player.hasPermission("idleessentials.home.use")) {
                player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ You don't have permission!"));
                return true;
            }

            // With no argument the name defaults to "home". Unlike /delhome, the name is passed on
            // exactly as typed.
            String homeName = args.length > 0 ? args[0] : "home";

            // Only in the no-argument case: a player with zero homes gets a hint to create one
            // instead of "Home 'home' not found".
            if (args.length == 0 && plugin.getHomeManager().getHomeCount(player.getUniqueId()) == 0) {
                player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() +
                        "✖ You don't have any homes! Use /sethome <name> to create one."));
                return true;
            }

            Location homeLoc = plugin.getHomeManager().getHome(player.getUniqueId(), homeName);
            // For an unknown name, the player's existing home names are listed, comma-separated,
            // so they can pick a valid one.
            if (homeLoc == null) {
                player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Home '" + homeName + "' not found!"));
                player.sendMessage(plugin.format(plugin.getConfigManager().getInfoColor() +
                        "Your homes: " + String.join(", ", plugin.getHomeManager().getHomeNames(player.getUniqueId()))));
                return true;
            }

            // The delay is 0 when the feature is off. A configured value of 0 or less behaves the
            // same way and falls through to the immediate teleport below.
            int delay = plugin.getConfigManager().isHomeTeleportDelay() ? plugin.getConfigManager().getHomeTeleportDelaySeconds() : 0;

            if (delay > 0 && !player.hasPermission("idleessentials.home.bypassdelay")) {
                // The starting position that each run of the countdown task measures movement
                // against.
                Location initialLoc = player.getLocation().clone();

                if (plugin.getConfigManager().isUseSounds()) {
                    player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
                }

                if (plugin.getConfigManager().isUseTitles()) {
                    Component title = plugin.format(plugin.getConfigManager().getWarningColor() + "Teleporting...");
                    Component subtitle = plugin.format(plugin.getConfigManager().getInfoColor() + "Don't move!");

                    // The title stays for the whole delay, with half-second fades on either side;
                    // a 5-second delay shows it for about 6 seconds in total.
                    player.showTitle(Title.title(title, subtitle,
                            Title.Times.times(Duration.ofMillis(500), Duration.ofSeconds(delay), Duration.ofMillis(500))));
                }

                BossBar bossBar = null;
                if (plugin.getConfigManager().isUseBossBar()) {
                    // The bar starts full (progress 1.0) and the task drains it one step per
                    // second.
                    bossBar = BossBar.bossBar(
                            plugin.format(plugin.getConfigManager().getPrimaryColor() + "☆ Teleporting home in " + delay + "s ☆"),
                            1.0f,
                            BossBar.Color.BLUE,
                            BossBar.Overlay.NOTCHED_10
                    );
                    player.showBossBar(bossBar);
                }

                // An effectively final copy, so the anonymous runnable can capture it.
                BossBar finalBossBar = bossBar;
                // Counts down once per second and cancels if the player moves or goes offline
                new BukkitRunnable() {
                    // Per-task counter. It starts at the delay and drops by one on each run.
                    int countdown = delay;

                    @Override
                    public void run() {
                        // The offline check comes first, so the movement check below never runs
                        // for a player who has left; the bar is hidden before cancelling.
                        if (!player.isOnline()) {
                            if (finalBossBar != null) {
                                player.hideBossBar(finalBossBar);
                            }
                            cancel();
                            return;
                        }

                        // The world is compared before calling distance, because Location.distance
                        // throws IllegalArgumentException for locations in different worlds. Any
                        // displacement over one block cancels the teleport, including being
                        // pushed.
                        if (!player.getWorld().equals(initialLoc.getWorld())
                                || player.getLocation().distance(initialLoc) > 1.0) {
                            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Teleport cancelled - you moved!"));
                            if (finalBossBar != null) {
                                player.hideBossBar(finalBossBar);
                            }
                            cancel();
                            return;
                        }

                        countdown--;

                        if (finalBossBar != null) {
                            // Division is safe because this branch only runs with a delay above
                            // zero. With a delay of 5, the first run sets the progress to 0.8 and
                            // the fifth run sets it to 0.0.
                            finalBossBar.progress((float) countdown / delay);
                            finalBossBar.name(plugin.format(plugin.getConfigManager().getPrimaryColor() + "☆ Teleporting home in " + countdown + "s ☆"));
                        }

                        // The task is scheduled with a 20-tick initial wait and a 20-tick period,
                        // so with a 5-second delay the count reaches 0 on the fifth run, about 5
                        // seconds after the command.
                        if (countdown <= 0) {
                            player.teleport(homeLoc);
                            player.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor() + "✔ Teleported to home '" + homeName + "'!"));

                            if (plugin.getConfigManager().isUseSounds()) {
                                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
                            }

                            if (finalBossBar != null) {
                                player.hideBossBar(finalBossBar);
                            }
                            cancel();
                        }
                    }
                }.runTaskTimer(plugin, 20L, 20L);

                // Returns right after scheduling; the teleport itself happens later inside the
                // task.
                return true;
            }

            // Immediate path, taken when the delay is 0 or the player has the bypass permission.
            // The sound is played after the teleport, at the player's new position.
            player.teleport(homeLoc);
            player.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor() + "✔ Teleported to home '" + homeName + "'!"));

            if (plugin.getConfigManager().isUseSounds()) {
                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1.0f, 1.0f);
            }

            return true;
        }
        // Reached only by senders that are not players.
        sender.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ This command can only be used by players!"));
        return true;
    }
}
