// Stand-in for the server API's command sender: the console or a player, as an adventure Audience.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;
import net.md_5.bungee.api.chat.BaseComponent;

public interface CommandSender extends Audience {
    String getName();
    boolean hasPermission(String permission);
    void sendMessage(String message);

    default Spigot spigot() { return new Spigot(this); }

    class Spigot {
        private final CommandSender sender;

        public Spigot(CommandSender sender) { this.sender = sender; }

        public void sendMessage(BaseComponent... components) {
            sender.sendMessage(BaseComponent.toPlainText(components));
        }
    }
}
