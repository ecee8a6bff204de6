/*
 * Lists all warps or teleports a player to one. With no argument, the player sees a framed list of
 * warp names from the warp manager. With a name, the lowercased name is looked up, and the player
 * is sent there either at once or, when a configured delay applies, after a countdown run by a
 * repeating scheduler task. During the countdown, optional sound, title and boss bar feedback are
 * shown, and moving more than one block or changing world cancels the teleport.
 */
package com.norrivex.essentials.commands.warp;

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

public class WarpCommand implements CommandExecutor {
    private final IdleEssentials plugin;

    public WarpCommand(IdleEssentials plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ This command can only be used by players!"));
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("idleessentials.warp.use")) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ You don't have permission!"));
            return true;
        }

        // No argument means list mode, and the method returns right after the footer, so list mode
        // never teleports.
        if (args.length == 0) {
            // Mostrar lista de warps
            player.sendMessage(plugin.format(""));
            player.sendMessage(plugin.format(plugin.getConfigManager().getPrimaryColor() + "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2557"));
            player.sendMessage(plugin.format(plugin.getConfigManager().getPrimaryColor() + "║ " + plugin.getConfigManager().getSecondaryColor() + "✦ Available Warps ✦" + plugin.getConfigManager().getPrimaryColor() + "         ║"));
            player.sendMessage(plugin.format(plugin.getConfigManager().getPrimaryColor() + "\u2560\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2563"));

            // An empty registry shows a single placeholder row instead of entries.
            if (plugin.getWarpManager().getWarpCount() == 0) {
                player.sendMessage(plugin.format(plugin.getConfigManager().getPrimaryColor() + "║ " + plugin.getConfigManager().getInfoColor() + "No warps available yet" + plugin.getConfigManager().getPrimaryColor() + "        ║"));
            } else {
                for (String warpName : plugin.getWarpManager().getWarpNames()) {
                    // Each row is padded with spaces until the string, counting the colour prefix
                    // it contains, is 45 characters long, and then the closing border is appended;
                    // longer rows get no padding.
                    String display = "║ " + plugin.getConfigManager().getInfoColor() + "/warp " + warpName;
                    // Rellenar espacios
                    while (display.length() < 45) {
                        display += " ";
                    }
                    display += plugin.getConfigManager().getPrimaryColor() + "║";
                    player.sendMessage(plugin.format(display));
                }
            }

            player.sendMessage(plugin.format(plugin.getConfigManager().getPrimaryColor() + "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u255d"));
            player.sendMessage(plugin.format(""));
            return true;
        }

        String warpName = args[0].toLowerCase();
        // A null location means there is no warp by that name, and the hint sends the player back
        // to list mode.
        Location warpLoc = plugin.getWarpManager().getWarp(warpName);

        if (warpLoc == null) {
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Warp '" + warpName + "' not found!"));
            player.sendMessage(plugin.format(plugin.getConfigManager().getInfoColor() + "Use /warp to see available warps."));
            return true;
        }

        // Teleportación con delay
        int delay = plugin.getConfigManager().isWarpTeleportDelay() ?
                plugin.getConfigManager().getWarpTeleportDelaySeconds() : 0;

        // The countdown is used only if the delay feature is on, the configured seconds are
        // positive and the player lacks the bypass permission; otherwise the else branch teleports
        // immediately.
        if (delay > 0 && !player.hasPermission("idleessentials.warp.bypassdelay")) {
            // A copy of the starting position is kept, so each later check compares against where
            // the command was issued.
            Location initialLoc = player.getLocation().clone();

            // Sonido al iniciar teleportación
            if (plugin.getConfigManager().isUseSounds()) {
                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1f);
            }

            // Mostrar title inicial
            if (plugin.getConfigManager().isUseTitles()) {
                Component title = plugin.format(plugin.getConfigManager().getWarningColor() + "Teleporting...");
                Component subtitle = plugin.format(plugin.getConfigManager().getInfoColor() + "Don't move!");
                // The title fades in for half a second, stays for the full delay and fades out for
                // half a second.
                player.showTitle(Title.title(title, subtitle, Title.Times.times(
                        Duration.ofMillis(500), Duration.ofSeconds(delay), Duration.ofMillis(500))));
            }

            // Crear BossBar para el contador
            BossBar bossBar = null;
            if (plugin.getConfigManager().isUseBossBar()) {
                bossBar = BossBar.bossBar(
                        plugin.format(plugin.getConfigManager().getPrimaryColor() + "☆ Warping in " + delay + "s ☆"),
                        1.0f,
                        BossBar.Color.BLUE,
                        BossBar.Overlay.NOTCHED_10
                );
                player.showBossBar(bossBar);
            }

            // An anonymous class can only capture effectively final locals, so the possibly null
            // bar is copied into a final variable.
            BossBar finalBossBar = bossBar;
            new BukkitRunnable() {
                // The counter lives in the task itself, so each warp request counts down on its
                // own.
                int countdown = delay;

                @Override
                public void run() {
                    // A player who logs out mid-countdown has the bar removed and the task
                    // cancelled, so it stops repeating.
                    if (!player.isOnline()) {
                        if (finalBossBar != null) {
                            player.hideBossBar(finalBossBar);
                        }
                        cancel();
                        return;
                    }

                    // Verificar si se movió (un cambio de mundo también cuenta)
                    if (!player.getWorld().equals(initialLoc.getWorld())
                            || player.getLocation().distance(initialLoc) > 1) {
                        // The world test comes first because Bukkit's Location.distance throws for
                        // locations in different worlds; a move of more than one block within the
                        // same world also cancels.
                        player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + "✖ Teleport cancelled - you moved!"));
                        if (finalBossBar != null) {
                            player.hideBossBar(finalBossBar);
                        }
                        cancel();
                        return;
                    }

                    countdown--;

                    // Actualizar BossBar
                    if (finalBossBar != null) {
                        // The delay is positive in this branch, so this cannot divide by zero.
                        // With a delay of 3, the bar shows 2/3, 1/3 and then 0 as the countdown
                        // goes 2, 1, 0.
                        finalBossBar.progress((float) countdown / delay);
                        finalBossBar.name(plugin.format(plugin.getConfigManager().getPrimaryColor() + "☆ Warping in " + countdown + "s ☆"));
                    }

                    // The first run comes 20 ticks (one second) after scheduling and decrements
                    // before this test, so a delay of 3 teleports on the third run, three seconds
                    // after the command.
                    if (countdown <= 0) {
                        // Teleportar
                        player.teleport(warpLoc);
                        player.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor() + "✔ Teleported to warp '" + warpName + "'!"));

                        // Sonido al llegar
                        if (plugin.getConfigManager().isUseSounds()) {
                            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
                        }

                        // Ocultar BossBar
                        if (finalBossBar != null) {
                            player.hideBossBar(finalBossBar);
                        }

                        // Cancelling after the teleport stops the timer so it never fires again.
                        cancel();
                    }
                }
            }.runTaskTimer(plugin, 20L, 20L); // Cada segundo
        } else {
            // Teleportación instantánea
            player.teleport(warpLoc);
            // The instant path sends the same success message as the countdown, but it plays the
            // enderman sound after the teleport, at the destination.
            player.sendMessage(plugin.format(plugin.getConfigManager().getSuccessColor() + "✔ Teleported to warp '" + warpName + "'!"));

            // Sonido
            if (plugin.getConfigManager().isUseSounds()) {
                player.playSound(player.getLocation(), Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1f);
            }
        }

        return true;
    }
}
