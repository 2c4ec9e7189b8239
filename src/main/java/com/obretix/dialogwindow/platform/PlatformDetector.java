/*
 * Detects a Paper server by checking whether the Paper dialog class can be found through the
 * server's class loader, without initializing that class.
 */
package com.obretix.dialogwindow.platform;

import org.bukkit.Bukkit;

public final class PlatformDetector {
    private PlatformDetector() {}
    public static boolean isPaper() {
        try {
            Class.forName("io.papermc.paper.dialog.Dialog", false, Bukkit.getServer().getClass().getClassLoader());
            return true;
        } catch (ClassNotFoundException ex) { return false; }
    }
}
