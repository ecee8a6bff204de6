/*
 * Tracks pending teleport requests in two indexes: the set of incoming requests for each target,
 * and the last outgoing request for each requester. createRequest adds a request to both indexes
 * and removeRequest takes it out of both. Players can toggle a block that rejects any new request
 * aimed at them. A repeating task removes expired requests and tells the teleport manager about
 * each one.
 */
package com.norrivex.essentials.managers;

import com.norrivex.essentials.IdleEssentials;
import com.norrivex.essentials.TeleportRequest;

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

    private final IdleEssentials plugin;
    /**
     * A target's set is removed once it is empty, so a missing key means the target has no
     * requests.
     */
    private final Map<UUID, Set<TeleportRequest>> incomingRequests;
    /**
     * Holds one request per requester, so a request to a second target replaces this entry while
     * the first stays in its target's incoming set.
     */
    private final Map<UUID, TeleportRequest> outgoingRequests;
    /**
     * Kept in memory only.
     */
    private final Set<UUID> blockedPlayers;

    public RequestManager(IdleEssentials plugin) {
        this.plugin = plugin;
        this.incomingRequests = new ConcurrentHashMap<>();
        this.outgoingRequests = new ConcurrentHashMap<>();
        this.blockedPlayers = ConcurrentHashMap.newKeySet();
    }

    public boolean createRequest(Player requester, Player target, TeleportRequest.RequestType type) {
        // A blocked target is rejected before any existing request is touched.
        if (isBlocked(target.getUniqueId())) {
            return false;
        }

        // Dropping this requester's earlier request to the same target first keeps it out of the
        // limit count. With a limit of 3 and three requests that include one from this requester,
        // two remain and the new one is accepted.
        removeExistingRequest(requester, target);

        int maxRequests = plugin.getConfigManager().getMaxPendingRequests();
        // A limit of zero or less turns the cap off.
        if (maxRequests > 0) {
            // The default set is not stored; it is only used to read a size of zero.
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

        // The identity check means removing an older request does not clear a newer outgoing
        // request that has already replaced it.
        if (outgoingRequests.get(request.getRequester().getUniqueId()) == request) {
            outgoingRequests.remove(request.getRequester().getUniqueId());
        }
    }

    public TeleportRequest getRequest(Player requester, Player target) {
        Set<TeleportRequest> targetRequests = incomingRequests.get(target.getUniqueId());
        if (targetRequests == null) {
            return null;
        }

        for (TeleportRequest request : targetRequests) {
            if (request.getRequester().equals(requester)) {
                return request;
            }
        }
        return null;
    }

    public TeleportRequest getRequestById(UUID requestId) {
        // Scans every target's set, so the cost grows with the total number of pending requests.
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
        // When the target has no requests, the returned set is new and not linked to the map, so
        // anything added to it is lost.
        return incomingRequests.getOrDefault(target.getUniqueId(), new HashSet<>());
    }

    public TeleportRequest getLatestRequest(Player target) {
        Set<TeleportRequest> requests = incomingRequests.get(target.getUniqueId());
        if (requests == null || requests.isEmpty()) {
            return null;
        }
        // Picks the newest request by creation time.
        return requests.stream()
                .max(Comparator.comparing(TeleportRequest::getCreatedAt))
                .orElse(null);
    }

    public void clearExpiredRequests() {
        int timeout = plugin.getConfigManager().getTimeout();
        // Expired requests are collected first and removed afterwards, because removing them
        // during the loop would modify the HashSets being iterated.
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

    public void clearAllRequests() {
        // The block list is kept.
        incomingRequests.clear();
        outgoingRequests.clear();
    }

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
        // Runs on the main thread after 20 ticks and then every 20 ticks, which is about once a
        // second at the normal tick rate.
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::clearExpiredRequests, 20L, 20L);
    }
}
