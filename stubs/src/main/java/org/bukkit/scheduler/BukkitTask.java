// Stand-in for the server API's handle of a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {}
