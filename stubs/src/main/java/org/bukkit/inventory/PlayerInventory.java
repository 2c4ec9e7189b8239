// Stand-in for the server API's player inventory: 36 storage slots.
package org.bukkit.inventory;

public class PlayerInventory {
    private final ItemStack[] storage = new ItemStack[36];

    /** The first empty slot, or -1 when every slot is taken. */
    public int firstEmpty() {
        for (int i = 0; i < storage.length; i++) if (storage[i] == null) return i;
        return -1;
    }
}
