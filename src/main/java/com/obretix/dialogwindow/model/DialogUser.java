/*
 * A CorePlayer for dialogs whose placeholder hook returns the message unchanged; construction
 * passes straight to CorePlayer.
 */
package com.obretix.dialogwindow.model;

import com.obretix.dialogwindow.external.morelib.core.functions.CoreFunctions;
import com.obretix.dialogwindow.external.morelib.core.player.CorePlayer;

import java.util.UUID;

public class DialogUser extends CorePlayer {

    public DialogUser(CoreFunctions service, UUID uuid, String name, Object sender) {
        super(service, uuid, name, sender);
    }

    @Override
    public String onPlaceholder(String message) {
        return message;
    }
}
