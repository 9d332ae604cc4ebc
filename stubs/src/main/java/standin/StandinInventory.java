// Stand-in for the Paper API (stubs/): inventories that hold items, the player's inventory and views.
package standin;

import java.util.Arrays;
import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** Slots of items with a holder, a type and a title. */
public class StandinInventory implements Inventory {

    protected final ItemStack[] items;
    private final InventoryHolder holder;
    private final InventoryType type;
    private final Component title;

    public StandinInventory(InventoryHolder holder, InventoryType type, int size, Component title) {
        this.items = new ItemStack[size];
        this.holder = holder;
        this.type = type;
        this.title = title;
    }

    public Component title() { return title; }

    /** How many leading slots addItem and firstEmpty use. */
    protected int storageSize() { return items.length; }

    static boolean empty(ItemStack item) { return item == null || item.isEmpty(); }

    @Override public int getSize() { return items.length; }
    @Override public ItemStack getItem(int index) { return items[index]; }
    @Override public void setItem(int index, ItemStack item) { items[index] = empty(item) ? null : item.clone(); }
    @Override public ItemStack[] getContents() { return items.clone(); }
    @Override public void clear() { Arrays.fill(items, null); }
    @Override public InventoryHolder getHolder() { return holder; }
    @Override public InventoryType getType() { return type; }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) if (items[i] == null) return i;
        return -1;
    }

    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            ItemStack item = add[i];
            // Null or empty items are skipped here, unlike Bukkit, which rejects a null item with
            // an exception.
            if (empty(item)) continue;
            int left = item.getAmount();
            int max = item.getMaxStackSize();
            for (int s = 0; s < storageSize() && left > 0; s++) {
                if (items[s] != null && items[s].isSimilar(item) && items[s].getAmount() < max) {
                    int move = Math.min(left, max - items[s].getAmount());
                    items[s].setAmount(items[s].getAmount() + move);
                    left -= move;
                }
            }
            for (int s = 0; s < storageSize() && left > 0; s++) {
                if (items[s] == null) {
                    items[s] = item.clone();
                    items[s].setAmount(Math.min(left, max));
                    left -= items[s].getAmount();
                }
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftovers.put(i, rest);
            }
        }
        return leftovers;
    }

    /** A player's inventory: 36 storage slots, boots to helmet at 36-39, off-hand at 40. */
    public static final class Player extends StandinInventory implements PlayerInventory {

        public Player(InventoryHolder holder) {
            super(holder, InventoryType.PLAYER, 41, Component.text("Inventory"));
        }

        @Override protected int storageSize() { return 36; }
        @Override public ItemStack[] getStorageContents() { return Arrays.copyOfRange(items, 0, 36); }
        @Override public ItemStack[] getArmorContents() { return Arrays.copyOfRange(items, 36, 40); }
        @Override public ItemStack getBoots() { return items[36]; }
        @Override public ItemStack getLeggings() { return items[37]; }
        @Override public ItemStack getChestplate() { return items[38]; }
        @Override public ItemStack getHelmet() { return items[39]; }
        @Override public ItemStack getItemInOffHand() { return items[40] == null ? new ItemStack(Material.AIR) : items[40]; }
        @Override public void setItemInOffHand(ItemStack item) { setItem(40, item); }
        @Override public void setStorageContents(ItemStack[] contents) { setRange(0, 36, contents); }
        @Override public void setArmorContents(ItemStack[] contents) { setRange(36, 4, contents); }

        private void setRange(int from, int size, ItemStack[] contents) {
            if (contents.length > size) throw new IllegalArgumentException("Invalid inventory size");
            for (int i = 0; i < size; i++) setItem(from + i, i < contents.length ? contents[i] : null);
        }
    }

    /** A top inventory over the player's own; raw slots run through the top, then the 36 storage slots. */
    public static final class View implements InventoryView {
        private final Inventory top;
        private final HumanEntity player;

        public View(Inventory top, HumanEntity player) {
            this.top = top;
            this.player = player;
        }

        @Override public Inventory getTopInventory() { return top; }
        @Override public Inventory getBottomInventory() { return player.getInventory(); }
        @Override public HumanEntity getPlayer() { return player; }
        @Override public InventoryType getType() { return top.getType(); }
        @Override public Component title() { return top instanceof StandinInventory s ? s.title() : Component.empty(); }
        @Override public int countSlots() { return top.getSize() + 36; }
        /**
         * Bottom raw slots map straight to storage indexes 0-35 here, unlike Bukkit, where the
         * first 27 bottom raw slots are inventory slots 9-35 and the last 9 are the hotbar, 0-8.
         */
        @Override public int convertSlot(int rawSlot) { return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize(); }

        @Override
        public Inventory getInventory(int rawSlot) {
            if (rawSlot < 0 || rawSlot >= countSlots()) return null;
            return rawSlot < top.getSize() ? top : getBottomInventory();
        }
    }
}
