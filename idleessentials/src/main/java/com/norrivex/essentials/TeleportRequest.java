/*
 * Holds one pending teleport request between two players: who asked, who was asked, the request
 * type, when it was made and where both stood at that moment, plus two safety flags that callers
 * set later.
 */
package com.norrivex.essentials;

import java.time.Instant;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

public class TeleportRequest {
    
    /**
     * A fresh random UUID per request, so two requests between the same two players stay distinct.
     */
    private final UUID requestId;
    private final Player requester;
    private final Player target;
    private final RequestType type;
    private final Instant createdAt;
    private final Location requesterLocation;
    private final Location targetLocation;
    private boolean safetyConfirmed;
    private boolean safetyDeclined;
    
    public enum RequestType {
        TPA,      // /tpa <player>
        TPAHERE   // /tpahere <player>
    }
    
    public TeleportRequest(Player requester, Player target, RequestType type) {
        this.requestId = UUID.randomUUID();
        this.requester = requester;
        this.target = target;
        this.type = type;
        this.createdAt = Instant.now();
        // Both locations are cloned, so later movement of either player does not change them; the
        // teleport goes to where the destination player stood when the request was made.
        this.requesterLocation = requester.getLocation().clone();
        this.targetLocation = target.getLocation().clone();
        this.safetyConfirmed = false;
        this.safetyDeclined = false;
    }
    
    public UUID getRequestId() {
        return requestId;
    }
    
    public Player getRequester() {
        return requester;
    }
    
    public Player getTarget() {
        return target;
    }
    
    public RequestType getType() {
        return type;
    }
    
    public Instant getCreatedAt() {
        return createdAt;
    }
    
    public Location getRequesterLocation() {
        return requesterLocation;
    }
    
    public Location getTargetLocation() {
        return targetLocation;
    }
    
    public boolean isSafetyConfirmed() {
        return safetyConfirmed;
    }
    
    public void setSafetyConfirmed(boolean confirmed) {
        this.safetyConfirmed = confirmed;
    }
    
    public boolean isSafetyDeclined() {
        return safetyDeclined;
    }
    
    public void setSafetyDeclined(boolean declined) {
        this.safetyDeclined = declined;
    }
    
    /**
     * Whole seconds are compared with a strict >, so with a timeout of 60 a request made in second
     * 100 is still live in second 160 and expires in second 161.
     */
    public boolean isExpired(int timeoutSeconds) {
        return Instant.now().getEpochSecond() - createdAt.getEpochSecond() > timeoutSeconds;
    }
    
    /**
     * TPA moves the requester to the target's stored spot; TPAHERE moves the target to the
     * requester's stored spot.
     */
    public Location getDestination() {
        return type == RequestType.TPA ? targetLocation : requesterLocation;
    }
    
    public Player getTeleportingPlayer() {
        return type == RequestType.TPA ? requester : target;
    }
}
