package com.obretix.dialogwindow.external.morelib.core.player;

import com.obretix.dialogwindow.external.morelib.core.functions.CoreFunctions;

import java.util.UUID;

/**
 * A player or the console as the library sees it: the service, the UUID (null for the console),
 * the name and the platform's sender object.
 */
public abstract class CorePlayer {

    private final CoreFunctions service;
    private final UUID uuid;
    private final String name;
    private final Object sender;

    public CorePlayer(CoreFunctions service, UUID uuid, String name, Object sender) {
        this.service = service;
        this.uuid = uuid;
        this.name = name;
        this.sender = sender;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public Object getSender() {
        return sender;
    }

    /**
     * Fills the plugin's own placeholders in a message for this player.
     */
    public abstract String onPlaceholder(String message);
}
