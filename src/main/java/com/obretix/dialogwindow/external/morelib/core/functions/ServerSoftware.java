package com.obretix.dialogwindow.external.morelib.core.functions;

/**
 * The kind of server the library runs on.
 */
public enum ServerSoftware {
    SPIGOT
}
