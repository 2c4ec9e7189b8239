package com.obretix.dialogwindow.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Best-effort closing of an open dialog screen. Looks up a {@code closeDialog} method via
 * reflection and does nothing when the server does not provide it.
 */
public final class CloseUtil {

    private CloseUtil() {
    }

    /**
     * Attempts to close any open dialog for the player.
     */
    public static void close(Player player) {
        tryCloseReflectively(player);
    }

    /**
     * Closes the dialog (if any) and then schedules the continuation as a task on the next scheduler tick.
     */
    public static void closeThenRun(JavaPlugin plugin, Player player, Runnable task) {
        tryCloseReflectively(player);
        // The task runs on a later scheduler tick even when no close method existed or the close
        // call threw.
        plugin.getServer().getScheduler().runTask(plugin, task);
    }

    private static void tryCloseReflectively(Player player) {
        // A null player returns quietly; closeThenRun still schedules its task in that case.
        if (player == null) return;
        
        // Only use the API-based dialog close if it exists on this server; do not close inventories.
        try {
            // getMethod searches the runtime class, so any server implementation that has a public
            // no-argument closeDialog is used.
            Method closeDialog = player.getClass().getMethod("closeDialog");
            closeDialog.invoke(player);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
            // No-op if managed dialogs are unavailable
        }
    }
}
