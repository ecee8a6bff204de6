/*
 * Runs the delayed part of a teleport request. initiateTeleport either moves the player at once or
 * starts a countdown that ticks once a second, and completeTeleport performs the move, plays the
 * arrival effects and drops the request from the request manager. Three maps keyed by the
 * teleporting player's UUID hold the state of a pending countdown: its task, its boss bar and the
 * spot where it began. checkMovement and checkDamage read that state and call cancelTeleport,
 * which, like completeTeleport, clears it through cancelActiveTasks. cancelAllTeleports stops
 * every countdown still running.
 */
package com.norrivex.tpa.managers;

import com.norrivex.tpa.IdleTPA;
import com.norrivex.tpa.TeleportRequest;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class TeleportManager {

    private final IdleTPA plugin;
    /**
     * Holds the countdown task per teleporting player. A key here is what isTeleporting, and so
     * the movement and damage checks, treat as a pending teleport; immediate teleports never add
     * one.
     */
    private final Map<UUID, BukkitTask> activeTeleports;
    /**
     * Boss bars shown during a countdown, kept so cancelActiveTasks can hide them again.
     */
    private final Map<UUID, BossBar> activeBossBars;
    /**
     * Where each countdown started, the reference point for the distance test in checkMovement.
     */
    private final Map<UUID, Location> teleportLocations;

    public TeleportManager(IdleTPA plugin) {
        this.plugin = plugin;
        this.activeTeleports = new HashMap<>();
        this.activeBossBars = new HashMap<>();
        this.teleportLocations = new HashMap<>();
    }

    /**
     * Initiate a pending teleport (starts countdown timer)
     */
    public void initiateTeleport(TeleportRequest request) {
        Player teleporter = request.getTeleportingPlayer();
        int delay = plugin.getConfigManager().getTeleportDelay();

        // If no delay or player has bypass permission, teleport immediately
        if (delay <= 0 || teleporter.hasPermission("idletpa.bypass.cooldown")) {
            // This path skips every map below, so a bypassing or zero-delay teleport can never be
            // cancelled by moving or taking damage.
            completeTeleport(request);
            return;
        }

        // An earlier countdown of this player stops first, so only one task ever completes
        cancelActiveTasks(teleporter.getUniqueId());

        // Store initial location
        teleportLocations.put(teleporter.getUniqueId(), teleporter.getLocation().clone());

        // Send start effects
        if (plugin.getConfigManager().isUseSounds()) {
            teleporter.playSound(teleporter.getLocation(), 
                plugin.getConfigManager().getTeleportStartSound(), 1.0f, 1.0f);
        }

        if (plugin.getConfigManager().isUseParticles()) {
            spawnTeleportParticles(teleporter, plugin.getConfigManager().getTeleportStartParticle());
        }

        // Show title
        if (plugin.getConfigManager().isUseTitles()) {
            Component title = plugin.format(
                plugin.getConfigManager().getWarningColor() + "Teleporting...");
            Component subtitle = plugin.format(
                plugin.getConfigManager().getInfoColor() + "Don't move!");

            // The title stays for the whole delay, with half a second of fade in and fade out
            // around it.
            teleporter.showTitle(Title.title(title, subtitle,
                Title.Times.times(Duration.ofMillis(500), Duration.ofSeconds(delay), Duration.ofMillis(500))));
        }

        // Create boss bar if enabled
        if (plugin.getConfigManager().isUseBossBar()) {
            // Progress starts full; the task below lowers it each second and changes its color.
            BossBar bossBar = BossBar.bossBar(
                plugin.format(plugin.getConfigManager().getPrimaryColor() + "☆ Teleporting in " + delay + "s ☆"),
                1.0f,
                BossBar.Color.BLUE,
                BossBar.Overlay.NOTCHED_10);

            teleporter.showBossBar(bossBar);
            activeBossBars.put(teleporter.getUniqueId(), bossBar);
        }

        // Show action bar
        if (plugin.getConfigManager().isUseActionBar()) {
            teleporter.sendActionBar(plugin.format(
                plugin.getConfigManager().getWarningColor() + "⚠ Stay still! Teleporting in " + delay + " seconds..."));
        }

        // Start countdown task
        BukkitTask task = new BukkitRunnable() {
            // Example: with a delay of 5 the timer fires at ticks 20, 40, 60, 80 and 100, counting
            // 4, 3, 2, 1, 0, and teleports on the last run, about five seconds after
            // initiateTeleport.
            int countdown = delay;

            @Override
            public void run() {
                // Check if player is still online
                if (!teleporter.isOnline()) {
                    // cancelTeleport stops this task and clears the maps; since the player is
                    // offline, none of its effects or messages are sent.
                    cancelTeleport(teleporter.getUniqueId(), "Player went offline");
                    return;
                }

                // Decrementing before any display means the first run already shows one second
                // less than the delay.
                countdown--;

                // Update boss bar
                BossBar bossBar = activeBossBars.get(teleporter.getUniqueId());
                if (bossBar != null) {
                    // Example with delay 5: progress goes 0.8, 0.6, 0.4, 0.2 and 0.0.
                    float progress = (float) countdown / delay;
                    bossBar.progress(progress);
                    bossBar.name(plugin.format(
                        plugin.getConfigManager().getPrimaryColor() + "☆ Teleporting in " + countdown + "s ☆"));

                    // Change color as time runs out
                    if (countdown <= 2) {
                        // Red wins for the last three runs (2, 1, 0). Yellow needs countdown at or
                        // below half the delay by integer division, so delay 10 shows yellow at 5,
                        // 4 and 3, while delay 5 halves to 2 and the bar goes straight from blue
                        // to red.
                        bossBar.color(BossBar.Color.RED);
                    } else if (countdown <= delay / 2) {
                        bossBar.color(BossBar.Color.YELLOW);
                    }
                }

                // Play countdown sound
                if (plugin.getConfigManager().isUseSounds() && countdown > 0) {
                    // Pitch rises with elapsed time: delay 5 gives 1.2, 1.4, 1.6 and 1.8. No tick
                    // plays at zero, where the completion sound takes over.
                    teleporter.playSound(teleporter.getLocation(),
                        plugin.getConfigManager().getCountdownSound(), 0.5f, 1.0f + ((delay - countdown) / (float) delay));
                }

                // Update action bar
                if (plugin.getConfigManager().isUseActionBar()) {
                    teleporter.sendActionBar(plugin.format(
                        plugin.getConfigManager().getWarningColor() + "⚠ Stay still! Teleporting in " + countdown + " seconds..."));
                }

                // Spawn teleport particles
                if (plugin.getConfigManager().isUseParticles()) {
                    spawnTeleportParticles(teleporter, plugin.getConfigManager().getTeleportStartParticle());
                }

                // Teleport!
                if (countdown <= 0) {
                    // completeTeleport cancels this very task through cancelActiveTasks, so the
                    // timer stops after this run.
                    completeTeleport(request);
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);

        // The first run comes 20 ticks after scheduling, so the task is already in the map when it
        // first checks the player or is cancelled.
        activeTeleports.put(teleporter.getUniqueId(), task);
    }

    /**
     * Complete the teleport
     */
    public void completeTeleport(TeleportRequest request) {
        Player teleporter = request.getTeleportingPlayer();
        // The other party is the target for a TPA request and the requester for any other type. It
        // names the subtitle and hears a quieter arrival sound if still online.
        Player otherPlayer = (request.getType() == TeleportRequest.RequestType.TPA) 
            ? request.getTarget() 
            : request.getRequester();
        Location destination = request.getDestination();

        // Cancel any active tasks
        cancelActiveTasks(teleporter.getUniqueId());

        // Perform teleport
        teleporter.teleport(destination);

        // Send completion effects
        if (plugin.getConfigManager().isUseSounds()) {
            teleporter.playSound(destination, 
                plugin.getConfigManager().getTeleportCompleteSound(), 1.0f, 1.0f);
            if (otherPlayer.isOnline()) {
                otherPlayer.playSound(destination,
                    plugin.getConfigManager().getTeleportCompleteSound(), 0.5f, 1.0f);
            }
        }

        if (plugin.getConfigManager().isUseParticles()) {
            spawnCompleteParticles(destination);
        }

        // Send messages
        String successMsg = plugin.getConfigManager().getSuccessColor() + "✔ Teleport successful!";
        teleporter.sendMessage(plugin.format(successMsg));

        if (plugin.getConfigManager().isUseTitles()) {
            Component title = plugin.format(plugin.getConfigManager().getSuccessColor() + "✔ Teleported!");
            Component subtitle = plugin.format(
                plugin.getConfigManager().getInfoColor() + "Arrived at " + otherPlayer.getName());

            teleporter.showTitle(Title.title(title, subtitle,
                Title.Times.times(Duration.ofMillis(200), Duration.ofSeconds(2), Duration.ofMillis(500))));
        }

        // Both the immediate and the countdown path end here, so the request is removed either
        // way; removing the start location is harmless on the immediate path, where none was
        // stored.
        plugin.getRequestManager().removeRequest(request);
        teleportLocations.remove(teleporter.getUniqueId());
    }

    /**
     * Cancel a teleport
     */
    public void cancelTeleport(UUID playerId, String reason) {
        // getPlayer gives null for players who have left, so the effects below are skipped for
        // them while the task, boss bar and start location are still cleared.
        Player player = plugin.getServer().getPlayer(playerId);

        // Cancel tasks
        cancelActiveTasks(playerId);

        // Remove location
        teleportLocations.remove(playerId);

        if (player != null && player.isOnline()) {
            // Send cancellation effects
            if (plugin.getConfigManager().isUseSounds()) {
                player.playSound(player.getLocation(),
                    plugin.getConfigManager().getTeleportCancelSound(), 1.0f, 0.5f);
            }

            if (plugin.getConfigManager().isUseParticles()) {
                player.spawnParticle(plugin.getConfigManager().getTeleportCancelParticle(),
                    player.getLocation(), 30, 0.5, 0.5, 0.5, 0.1);
            }

            // Send message
            player.sendMessage(plugin.format(
                plugin.getConfigManager().getErrorColor() + "✖ Teleport cancelled: " + reason));

            if (plugin.getConfigManager().isUseTitles()) {
                // Clears the Teleporting title, which would otherwise stay on screen for the rest
                // of the delay.
                player.resetTitle();
            }
        }
    }

    /**
     * Check if player moved during teleport
     */
    public boolean checkMovement(Player player) {
        // Returns true when nothing was cancelled and false only when this call cancelled the
        // countdown.
        if (!plugin.getConfigManager().isCancelOnMove()) {
            return true;
        }

        if (!isTeleporting(player.getUniqueId())) {
            return true;
        }

        Location initialLoc = teleportLocations.get(player.getUniqueId());
        if (initialLoc == null) {
            return true;
        }

        // Example: with a tolerance of 1.0, drifting 0.8 blocks from the start keeps the
        // countdown, while 1.2 blocks cancels it.
        double tolerance = plugin.getConfigManager().getMoveTolerance();
        // Distance covers all three axes, so turning the head alone does not cancel. A change of
        // world cancels too, checked first because distance throws across worlds.
        if (!player.getWorld().equals(initialLoc.getWorld()) || player.getLocation().distance(initialLoc) > tolerance) {
            cancelTeleport(player.getUniqueId(), "You moved");
            return false;
        }

        return true;
    }

    /**
     * Check if player took damage during teleport
     */
    public boolean checkDamage(Player player) {
        if (!plugin.getConfigManager().isCancelOnDamage()) {
            return true;
        }

        // Any damage during a countdown cancels it, however small; false tells the caller the
        // cancel happened.
        if (isTeleporting(player.getUniqueId())) {
            cancelTeleport(player.getUniqueId(), "You took damage");
            return false;
        }

        return true;
    }

    /**
     * Check if player is currently teleporting
     */
    public boolean isTeleporting(UUID playerId) {
        return activeTeleports.containsKey(playerId);
    }

    /**
     * Cancel all active tasks for a player
     */
    private void cancelActiveTasks(UUID playerId) {
        // Cancel task
        BukkitTask task = activeTeleports.remove(playerId);
        // Cancelling stops future runs of the timer; a run already in progress, such as the one
        // calling completeTeleport, finishes its current pass.
        if (task != null) {
            task.cancel();
        }

        // Remove boss bar
        BossBar bossBar = activeBossBars.remove(playerId);
        if (bossBar != null) {
            // getPlayer returns null once the player has left, so an offline player's bar is
            // dropped from the map without a hide call.
            Player player = plugin.getServer().getPlayer(playerId);
            if (player != null) {
                player.hideBossBar(bossBar);
            }
        }
    }

    /**
     * Cancel all teleports (shutdown)
     */
    public void cancelAllTeleports() {
        // Iterates over a copy because each cancelTeleport removes its key from activeTeleports,
        // and removing from the live map while iterating it would throw
        // ConcurrentModificationException.
        for (UUID playerId : new HashMap<>(activeTeleports).keySet()) {
            cancelTeleport(playerId, "Plugin disabled");
        }
    }

    /**
     * Spawn particles at player location during teleport
     */
    private void spawnTeleportParticles(Player player, Particle particle) {
        // Particles centre one block above the feet, about body height: 20 of them spread 0.3 wide
        // and 0.5 tall.
        Location loc = player.getLocation().add(0, 1, 0);
        player.getWorld().spawnParticle(particle, loc, 20, 0.3, 0.5, 0.3, 0.1);
    }

    /**
     * Spawn particles at teleport destination
     */
    private void spawnCompleteParticles(Location location) {
        // Both bursts appear one block above the destination: add shifts this Location object
        // itself and returns it, so the second call reuses the raised point.
        location.getWorld().spawnParticle(Particle.PORTAL, 
            location.add(0, 1, 0), 50, 0.5, 0.5, 0.5, 0.5);
        location.getWorld().spawnParticle(plugin.getConfigManager().getTeleportCompleteParticle(),
            location, 30, 0.3, 0.5, 0.3, 0.1);
    }

    /**
     * Notify that a request has expired
     */
    public void notifyRequestExpired(TeleportRequest request) {
        Player requester = request.getRequester();
        Player target = request.getTarget();

        String timeoutMsg = plugin.getConfigManager().getErrorColor() + "✖ Teleport request expired";

        // Each side is told only if online; only the requester also hears the cancel sound.
        if (requester.isOnline()) {
            requester.sendMessage(plugin.format(timeoutMsg + " to " + target.getName()));
            if (plugin.getConfigManager().isUseSounds()) {
                requester.playSound(requester.getLocation(),
                    plugin.getConfigManager().getTeleportCancelSound(), 1.0f, 0.5f);
            }
        }

        if (target.isOnline()) {
            target.sendMessage(plugin.format(timeoutMsg + " from " + requester.getName()));
        }
    }
}
