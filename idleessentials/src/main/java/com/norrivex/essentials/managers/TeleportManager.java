/*
 * Runs the delayed, cancellable teleport that follows an accepted request. initiateTeleport either
 * teleports at once or stores a start-position snapshot, an optional boss bar and a repeating
 * one-second task for the player, all keyed by UUID. The task counts down, refreshes the feedback
 * and calls completeTeleport at zero. checkMovement and checkDamage stop a running countdown
 * through cancelTeleport. completeTeleport and cancelTeleport both go through cancelActiveTasks to
 * stop the task and hide the bar before the snapshot is dropped, which keeps the three maps in
 * step.
 */
package com.norrivex.essentials.managers;

import com.norrivex.essentials.IdleEssentials;
import com.norrivex.essentials.TeleportRequest;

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
    
    private final IdleEssentials plugin;
    /**
     * Holds a UUID only while a countdown task exists, and isTeleporting reads only this map, so
     * an instant teleport never counts as teleporting.
     */
    private final Map<UUID, BukkitTask> activeTeleports;
    /**
     * Gets an entry only when the boss bar option is on, so a running teleport may have no bar
     * here.
     */
    private final Map<UUID, BossBar> activeBossBars;
    /**
     * Cloned start position for each player, the fixed point that checkMovement measures from.
     */
    private final Map<UUID, Location> teleportLocations;
    
    public TeleportManager(IdleEssentials plugin) {
        this.plugin = plugin;
        this.activeTeleports = new HashMap<>();
        this.activeBossBars = new HashMap<>();
        this.teleportLocations = new HashMap<>();
    }
    
    /**
     * Starts a delayed teleport with one repeating task per teleporting player. A second call for
     * the same player cancels the earlier task and boss bar first.
     */
    public void initiateTeleport(TeleportRequest request) {
        Player teleporter = request.getTeleportingPlayer();
        int delay = plugin.getConfigManager().getTeleportDelay();
        
        // A zero or negative delay, or the bypass permission, skips every countdown effect and
        // goes straight to completeTeleport.
        if (delay <= 0 || teleporter.hasPermission("idleessentials.bypass.cooldown")) {
            completeTeleport(request);
            return;
        }
        
        // This must run before the new snapshot, bar and task are stored, because it removes this
        // UUID's entries.
        cancelActiveTasks(teleporter.getUniqueId());
        
        teleportLocations.put(teleporter.getUniqueId(), teleporter.getLocation().clone());
        
        if (plugin.getConfigManager().isUseSounds()) {
            teleporter.playSound(teleporter.getLocation(), 
                plugin.getConfigManager().getTeleportStartSound(), 1.0f, 1.0f);
        }
        
        if (plugin.getConfigManager().isUseParticles()) {
            spawnTeleportParticles(teleporter, plugin.getConfigManager().getTeleportStartParticle());
        }
        
        if (plugin.getConfigManager().isUseTitles()) {
            Component title = plugin.format(plugin.getConfigManager().getWarningColor() + "Teleporting...");
            Component subtitle = plugin.format(plugin.getConfigManager().getInfoColor() + "Don't move!");
            // The title stays up for the whole delay, with half-second fades on either side.
            teleporter.showTitle(Title.title(title, subtitle, 
                Title.Times.times(Duration.ofMillis(500), Duration.ofSeconds(delay), Duration.ofMillis(500))));
        }
        
        if (plugin.getConfigManager().isUseBossBar()) {
            // The bar starts full, and each run of the task sets it to countdown/delay.
            BossBar bossBar = BossBar.bossBar(
                plugin.format(plugin.getConfigManager().getPrimaryColor() + "☆ Teleporting in " + delay + "s ☆"),
                1.0f, BossBar.Color.BLUE, BossBar.Overlay.NOTCHED_10);
            teleporter.showBossBar(bossBar);
            activeBossBars.put(teleporter.getUniqueId(), bossBar);
        }
        
        if (plugin.getConfigManager().isUseActionBar()) {
            teleporter.sendActionBar(plugin.format(
                plugin.getConfigManager().getWarningColor() + "⚠ Stay still! Teleporting in " + delay + " seconds..."));
        }
        
        // With a 20-tick start delay and a 20-tick period, the first run comes one second after
        // the start and later runs follow every second at the normal tick rate.
        BukkitTask task = new BukkitRunnable() {
            int countdown = delay;
            
            @Override
            public void run() {
                // An offline player cannot be resolved in cancelTeleport, so this only stops the
                // task and clears the maps, without sending any message.
                if (!teleporter.isOnline()) {
                    cancelTeleport(teleporter.getUniqueId(), "Player went offline");
                    return;
                }
                
                // The count is lowered before it is shown, so with delay 3 the runs show 2, 1 and
                // 0, and the run that shows 0 completes the teleport.
                countdown--;
                
                BossBar bossBar = activeBossBars.get(teleporter.getUniqueId());
                if (bossBar != null) {
                    float progress = (float) countdown / delay;
                    bossBar.progress(progress);
                    
                    bossBar.name(plugin.format(plugin.getConfigManager().getPrimaryColor() + 
                        "☆ Teleporting in " + countdown + "s ☆"));
                    
                    // With delay 10 the bar stays blue for 9 to 6, turns yellow from 5 (10/2 in
                    // integer division) to 3, and turns red from 2. With delay 3 it goes from blue
                    // straight to red, because 3/2 is 1.
                    if (countdown <= 2) {
                        bossBar.color(BossBar.Color.RED);
                    } else if (countdown <= delay / 2) {
                        bossBar.color(BossBar.Color.YELLOW);
                    }
                }
                
                // The pitch rises with elapsed time. With delay 10 it is 1.1 at 9 and 1.9 at 1. No
                // tick sound plays at 0, because completeTeleport plays its own sound.
                if (plugin.getConfigManager().isUseSounds() && countdown > 0) {
                    teleporter.playSound(teleporter.getLocation(), 
                        plugin.getConfigManager().getCountdownSound(), 0.5f, 1.0f + (delay - countdown) / (float) delay);
                }
                
                if (plugin.getConfigManager().isUseActionBar()) {
                    teleporter.sendActionBar(plugin.format(
                        plugin.getConfigManager().getWarningColor() + "⚠ Stay still! Teleporting in " + countdown + " seconds..."));
                }
                
                if (plugin.getConfigManager().isUseParticles()) {
                    spawnTeleportParticles(teleporter, plugin.getConfigManager().getTeleportStartParticle());
                }
                
                // completeTeleport cancels this same task through cancelActiveTasks, so the task
                // does not run again.
                if (countdown <= 0) {
                    completeTeleport(request);
                }
            }
        }.runTaskTimer(plugin, 20L, 20L);
        
        activeTeleports.put(teleporter.getUniqueId(), task);
    }
    
    public void completeTeleport(TeleportRequest request) {
        Player teleporter = request.getTeleportingPlayer();
        // Only TPA makes the target the other party. Any other type uses the requester, whose name
        // appears in the arrival subtitle and who hears a softer sound.
        Player otherPlayer = request.getType() == TeleportRequest.RequestType.TPA 
            ? request.getTarget() : request.getRequester();
        Location destination = request.getDestination();
        
        // This runs before teleport so the player no longer counts as teleporting. A movement or
        // damage check during the teleport then returns true instead of cancelling.
        cancelActiveTasks(teleporter.getUniqueId());
        
        teleporter.teleport(destination);
        
        if (plugin.getConfigManager().isUseSounds()) {
            teleporter.playSound(destination, plugin.getConfigManager().getTeleportCompleteSound(), 1.0f, 1.0f);
            if (otherPlayer.isOnline()) {
                otherPlayer.playSound(destination, plugin.getConfigManager().getTeleportCompleteSound(), 0.5f, 1.0f);
            }
        }
        
        if (plugin.getConfigManager().isUseParticles()) {
            // spawnCompleteParticles shifts destination in place, so it runs after teleport and
            // the sounds have used the original point.
            spawnCompleteParticles(destination);
        }
        
        String successMsg = plugin.getConfigManager().getSuccessColor() + "✔ Teleport successful!";
        teleporter.sendMessage(plugin.format(successMsg));
        
        if (plugin.getConfigManager().isUseTitles()) {
            Component title = plugin.format(plugin.getConfigManager().getSuccessColor() + "✔ Teleported!");
            Component subtitle = plugin.format(plugin.getConfigManager().getInfoColor() + "Arrived at " + otherPlayer.getName());
            teleporter.showTitle(Title.title(title, subtitle, 
                Title.Times.times(Duration.ofMillis(200), Duration.ofSeconds(2), Duration.ofMillis(500))));
        }
        
        // This is the only place in this class that removes the request from the request manager.
        plugin.getRequestManager().removeRequest(request);
        teleportLocations.remove(teleporter.getUniqueId());
    }
    
    /**
     * State is cleared even when the player is offline. Feedback goes only to a player who can
     * still be found online.
     */
    public void cancelTeleport(UUID playerId, String reason) {
        Player player = plugin.getServer().getPlayer(playerId);
        cancelActiveTasks(playerId);
        teleportLocations.remove(playerId);
        
        if (player != null && player.isOnline()) {
            if (plugin.getConfigManager().isUseSounds()) {
                player.playSound(player.getLocation(), plugin.getConfigManager().getTeleportCancelSound(), 1.0f, 0.5f);
            }
            if (plugin.getConfigManager().isUseParticles()) {
                player.spawnParticle(plugin.getConfigManager().getTeleportCancelParticle(), 
                    player.getLocation(), 30, 0.5, 0.5, 0.5, 0.1);
            }
            player.sendMessage(plugin.format(plugin.getConfigManager().getErrorColor() + 
                "✖ Teleport cancelled: " + reason));
            
            if (plugin.getConfigManager().isUseTitles()) {
                // Clears the countdown title, which would otherwise stay up for the full delay.
                player.resetTitle();
            }
        }
    }
    
    /**
     * Returns false only when this call cancelled the teleport. true means nothing changed.
     */
    public boolean checkMovement(Player player) {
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
        
        // distance counts only x, y and z, so turning the head never cancels. With tolerance 0.5,
        // a move of 0.7 blocks cancels.
        double tolerance = plugin.getConfigManager().getMoveTolerance();
        // The world is compared first because Location.distance throws across worlds.
        if (!player.getWorld().equals(initialLoc.getWorld()) || player.getLocation().distance(initialLoc) > tolerance) {
            cancelTeleport(player.getUniqueId(), "You moved");
            return false;
        }
        
        return true;
    }
    
    /**
     * While a countdown runs and the option is on, any damage cancels it, whatever the amount.
     * Returns false when it cancelled.
     */
    public boolean checkDamage(Player player) {
        if (!plugin.getConfigManager().isCancelOnDamage()) {
            return true;
        }
        
        if (isTeleporting(player.getUniqueId())) {
            cancelTeleport(player.getUniqueId(), "You took damage");
            return false;
        }
        
        return true;
    }
    
    public boolean isTeleporting(UUID playerId) {
        return activeTeleports.containsKey(playerId);
    }
    
    /**
     * Called by the start, completion and cancel paths, and does nothing for a UUID with no
     * entries. The bar is hidden only if the player can still be found.
     */
    private void cancelActiveTasks(UUID playerId) {
        BukkitTask task = activeTeleports.remove(playerId);
        if (task != null) {
            task.cancel();
        }
        
        BossBar bossBar = activeBossBars.remove(playerId);
        if (bossBar != null) {
            Player player = plugin.getServer().getPlayer(playerId);
            if (player != null) {
                player.hideBossBar(bossBar);
            }
        }
    }
    
    public void cancelAllTeleports() {
        // Loops over a copy, because cancelTeleport removes entries from activeTeleports and
        // changing the live key set during the loop would break it.
        for (UUID playerId : new HashMap<>(activeTeleports).keySet()) {
            cancelTeleport(playerId, "Plugin disabled");
        }
    }
    
    private void spawnTeleportParticles(Player player, Particle particle) {
        Location loc = player.getLocation().add(0, 1, 0);
        // Spawned through the world so nearby players also see it, unlike the cancel particles,
        // which go only to the player.
        player.getWorld().spawnParticle(particle, loc, 20, 0.3, 0.5, 0.3, 0.1);
    }
    
    private void spawnCompleteParticles(Location location) {
        // add changes location itself, so the second spawn also uses the point one block up.
        location.getWorld().spawnParticle(Particle.PORTAL, location.add(0, 1, 0), 50, 0.5, 0.5, 0.5, 0.5);
        location.getWorld().spawnParticle(plugin.getConfigManager().getTeleportCompleteParticle(), 
            location, 30, 0.3, 0.5, 0.3, 0.1);
    }
    
    /**
     * Only the requester hears a sound, and the target gets only a message. Each name is read even
     * if that player is offline.
     */
    public void notifyRequestExpired(TeleportRequest request) {
        Player requester = request.getRequester();
        Player target = request.getTarget();
        String timeoutMsg = plugin.getConfigManager().getErrorColor() + "✖ Teleport request expired";
        
        if (requester.isOnline()) {
            requester.sendMessage(plugin.format(timeoutMsg + " to " + target.getName()));
            if (plugin.getConfigManager().isUseSounds()) {
                requester.playSound(requester.getLocation(), plugin.getConfigManager().getTeleportCancelSound(), 1.0f, 0.5f);
            }
        }
        
        if (target.isOnline()) {
            target.sendMessage(plugin.format(timeoutMsg + " from " + requester.getName()));
        }
    }
}
