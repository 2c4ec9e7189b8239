// Stand-in for Paper's dialog button action: a callback that gets the player's input values.
package io.papermc.paper.registry.data.dialog.action;

import io.papermc.paper.dialog.DialogResponseView;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.event.ClickCallback;

public interface DialogAction {

    static CustomClick customClick(Callback callback, ClickCallback.Options options) {
        return new CustomClick(callback, options);
    }

    interface Callback {
        void accept(DialogResponseView response, Audience audience);
    }

    record CustomClick(Callback callback, ClickCallback.Options options) implements DialogAction {}
}
