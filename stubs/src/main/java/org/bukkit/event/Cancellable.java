/* Stand-in for the Bukkit API, which no registry serves. */
package org.bukkit.event;

/** An event whose action the server leaves undone once a handler cancels it. */
public interface Cancellable {
	boolean isCancelled();

	void setCancelled(boolean cancel);
}
