// Stand-in for Spigot's event for a dialog button with a custom click action: its id and the
// values of the dialog's inputs.
package org.bukkit.event.player;

import com.google.gson.JsonElement;

import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerCustomClickEvent extends Event {
    private final Player player;
    private final NamespacedKey id;
    private final JsonElement data;

    public PlayerCustomClickEvent(Player player, NamespacedKey id, JsonElement data) {
        this.player = player;
        this.id = id;
        this.data = data;
    }

    public Player getPlayer() { return player; }
    public NamespacedKey getId() { return id; }
    public JsonElement getData() { return data; }
}
