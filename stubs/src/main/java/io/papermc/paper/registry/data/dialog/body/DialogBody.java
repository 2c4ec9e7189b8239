// Stand-in for Paper's dialog body parts: a plain message or an item.
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.ItemStack;

public interface DialogBody {

    static PlainMessage plainMessage(Component contents) { return new PlainMessage(contents); }

    static ItemBuilder item(ItemStack item) { return new ItemBuilder(item); }

    record PlainMessage(Component contents) implements DialogBody {}

    record Item(ItemStack item) implements DialogBody {}

    /**
     * Unlike Paper's, this builder sets no description, decorations, tooltip or size.
     */
    final class ItemBuilder {
        private final ItemStack item;

        private ItemBuilder(ItemStack item) { this.item = item; }

        public Item build() { return new Item(item); }
    }
}
