/*
 * Keeps pending teleport requests in memory, indexed by target UUID (a set per target) and by
 * requester UUID (one request each), plus a set of targets that refuse requests. createRequest
 * adds to both indexes and removeRequest takes from both, while the repeating task from
 * startCleanupTask drops expired requests and has TeleportManager notify about them. A requester
 * has a single outgoing slot, so sending to a second target overwrites that slot while the first
 * request stays in its target's set.
 */
package com.norrivex.tpa.managers;

import com.norrivex.tpa.IdleTPA;
import com.norrivex.tpa.TeleportRequest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class RequestManager {
    private final IdleTPA plugin;
    /**
     * Target UUID to its pending requests; removeRequest drops a key once its set empties.
     */
    private final Map<UUID, Set<TeleportRequest>> incomingRequests;
    /**
     * Requester UUID to the most recent request that requester sent.
     */
    private final Map<UUID, TeleportRequest> outgoingRequests;
    private final Set<UUID> blockedPlayers;

    public RequestManager(IdleTPA plugin) {
        this.plugin = plugin;
        this.incomingRequests = new ConcurrentHashMap<>();
        this.outgoingRequests = new ConcurrentHashMap<>();
        this.blockedPlayers = ConcurrentHashMap.newKeySet();
    }

    /**
     * Returns false without creating anything when the target has blocking on or already holds
     * maxRequests pending requests. A repeat request to the same target replaces the old one
     * before that cap is counted.
     */
    public boolean createRequest(Player requester, Player target, TeleportRequest.RequestType type) {
        if (isBlocked(target.getUniqueId())) {
            return false;
        }

        removeExistingRequest(requester, target);

        int maxRequests = plugin.getConfigManager().getMaxPendingRequests();
        if (maxRequests > 0) {
            // getOrDefault does not insert, so checking a target with no requests leaves the map
            // unchanged; with a cap of 5, a sixth distinct requester is refused.
            Set<TeleportRequest> targetRequests = incomingRequests.getOrDefault(target.getUniqueId(), new HashSet<>());
            if (targetRequests.size() >= maxRequests) {
                return false;
            }
        }

        TeleportRequest request = new TeleportRequest(requester, target, type);
        incomingRequests.computeIfAbsent(target.getUniqueId(), k -> new HashSet<>()).add(request);
        outgoingRequests.put(requester.getUniqueId(), request);

        return true;
    }

    private void removeExistingRequest(Player requester, Player target) {
        TeleportRequest existing = getRequest(requester, target);
        if (existing != null) {
            removeRequest(existing);
        }
    }

    public void removeRequest(TeleportRequest request) {
        Set<TeleportRequest> targetRequests = incomingRequests.get(request.getTarget().getUniqueId());
        if (targetRequests != null) {
            targetRequests.remove(request);
            if (targetRequests.isEmpty()) {
                incomingRequests.remove(request.getTarget().getUniqueId());
            }
        }
        // Identity check: the slot is cleared only if it still points at this request, so removing
        // an older request to another target keeps the newer outgoing one.
        if (outgoingRequests.get(request.getRequester().getUniqueId()) == request) {
            outgoingRequests.remove(request.getRequester().getUniqueId());
        }
    }

    public TeleportRequest getRequest(Player requester, Player target) {
        Set<TeleportRequest> targetRequests = incomingRequests.get(target.getUniqueId());
        if (targetRequests != null) {
            for (TeleportRequest request : targetRequests) {
                if (request.getRequester().equals(requester)) {
                    return request;
                }
            }
        }
        return null;
    }

    public TeleportRequest getRequestById(UUID requestId) {
        for (Set<TeleportRequest> requests : incomingRequests.values()) {
            for (TeleportRequest request : requests) {
                if (request.getRequestId().equals(requestId)) {
                    return request;
                }
            }
        }
        return null;
    }

    public TeleportRequest getOutgoingRequest(Player requester) {
        return outgoingRequests.get(requester.getUniqueId());
    }

    public Set<TeleportRequest> getIncomingRequests(Player target) {
        // Returns the stored set itself when present, so later changes show through; for a target
        // with none it returns a fresh empty set that is not stored.
        return incomingRequests.getOrDefault(target.getUniqueId(), new HashSet<>());
    }

    public TeleportRequest getLatestRequest(Player target) {
        Set<TeleportRequest> requests = incomingRequests.get(target.getUniqueId());
        if (requests == null || requests.isEmpty()) {
            return null;
        }

        return requests.stream()
                .max(Comparator.comparing(TeleportRequest::getCreatedAt))
                .orElse(null);
    }

    /**
     * Gathers expired requests first and removes them afterwards, since removeRequest changes the
     * very sets being iterated. Each request is removed before TeleportManager is notified about
     * it.
     */
    public void clearExpiredRequests() {
        int timeout = plugin.getConfigManager().getTimeout();
        List<TeleportRequest> expired = new ArrayList<>();

        for (Set<TeleportRequest> requests : incomingRequests.values()) {
            for (TeleportRequest request : requests) {
                if (request.isExpired(timeout)) {
                    expired.add(request);
                }
            }
        }

        for (TeleportRequest request : expired) {
            removeRequest(request);
            plugin.getTeleportManager().notifyRequestExpired(request);
        }
    }

    /**
     * Leaves blockedPlayers untouched.
     */
    public void clearAllRequests() {
        incomingRequests.clear();
        outgoingRequests.clear();
    }

    /**
     * Flips membership, so calling twice restores the earlier state; createRequest checks it
     * against the target's UUID.
     */
    public void toggleBlock(UUID playerId) {
        if (blockedPlayers.contains(playerId)) {
            blockedPlayers.remove(playerId);
        } else {
            blockedPlayers.add(playerId);
        }
    }

    public boolean isBlocked(UUID playerId) {
        return blockedPlayers.contains(playerId);
    }

    public void startCleanupTask() {
        // First run after 20 ticks, then every 20 ticks on the main thread; each call schedules
        // another timer.
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::clearExpiredRequests, 20L, 20L);
    }
}
