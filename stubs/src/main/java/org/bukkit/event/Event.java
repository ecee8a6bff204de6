// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit.event;

/** Base of the events the host fires; the cancellable ones use the flag. */
public abstract class Event {
    /**
     * Every event here carries this cancel flag; in Bukkit only Cancellable events have one.
     */
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
