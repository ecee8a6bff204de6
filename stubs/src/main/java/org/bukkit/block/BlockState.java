// Stand-in for the Paper server API: only the members the plugins call, doing the real work.
package org.bukkit.block;

/** A snapshot of a block; chests are the only kind with more to them. */
public class BlockState {
}
