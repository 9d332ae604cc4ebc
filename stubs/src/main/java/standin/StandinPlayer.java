// Stand-in for the Paper API (stubs/): a player as an object; what it is sent is printed as "[Name] ...".
package standin;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** An online (or once online) player. */
public final class StandinPlayer extends EntityBase implements Player {

    private final StandinServer server;
    private final String name;
    private final StandinInventory.Player inventory = new StandinInventory.Player(this);
    private final InventoryView crafting = new StandinInventory.View(
            new StandinInventory(this, InventoryType.CRAFTING, 5, Component.text("Crafting")), this);
    private final Map<String, Boolean> permissions = new HashMap<>();
    private InventoryView view = crafting;
    private ItemStack cursor;
    private double health = 20;
    private int food = 20;
    private boolean op;

    StandinPlayer(StandinServer server, String name, UUID uuid, Location location) {
        super(uuid, location);
        this.server = server;
        this.name = name;
    }

    private void print(String what) {
        server.print("[" + name + "] " + what);
    }

    @Override public String getName() { return name; }
    @Override public boolean isOnline() { return server.getPlayer(getUniqueId()) == this; }
    @Override public boolean isOp() { return op; }
    @Override public void setOp(boolean op) { this.op = op; }
    /**
     * Always true here, even for a player that Bukkit would report as hidden.
     */
    @Override public boolean canSee(Player player) { return true; }
    @Override public void updateInventory() {}
    @Override public void setCompassTarget(Location location) {}
    @Override public double getHealth() { return health; }
    @Override public int getFoodLevel() { return food; }
    @Override public void setFoodLevel(int level) { this.food = level; }
    /**
     * Saturation is ignored here; Bukkit stores it.
     */
    @Override public void setSaturation(float saturation) {}
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public InventoryView getOpenInventory() { return view; }
    @Override public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(Material.AIR) : cursor; }
    @Override public void setItemOnCursor(ItemStack item) { this.cursor = StandinInventory.empty(item) ? null : item.clone(); }

    /** Attributes keep their vanilla base values (max health 20). */
    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        // Every attribute gives 20 here, unlike Bukkit, where each attribute has its own base
        // value (0.1 for movement speed) and an attribute the player lacks gives null.
        return () -> 20.0;
    }

    @Override
    public void setHealth(double health) {
        double max = getAttribute(Attribute.MAX_HEALTH).getValue();
        if (health < 0 || health > max) {
            throw new IllegalArgumentException("Health value (" + health + ") must be between 0 and " + max);
        }
        this.health = health;
    }

    /** An explicitly set permission, else the plugin.yml default, else whether op. */
    @Override
    public boolean hasPermission(String node) {
        Boolean set = permissions.get(node);
        return set != null ? set : server.defaultPermission(node, op);
    }

    /** Stand-in: sets one permission. */
    public void setPermission(String node, boolean value) {
        permissions.put(node, value);
    }

    @Override public void sendMessage(String message) { print(message); }
    @Override public void sendMessage(Component message) { print(StandinServer.plain(message)); }
    @Override public void sendActionBar(Component message) { print("actionbar: " + StandinServer.plain(message)); }

    @Override
    public void showTitle(Title title) {
        String sub = StandinServer.plain(title.subtitle());
        print("title: " + StandinServer.plain(title.title()) + (sub.isEmpty() ? "" : " / " + sub));
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        print("sound: " + sound.name());
    }

    /**
     * No PlayerTeleportEvent is called and the teleport always succeeds, unlike Bukkit, where a
     * listener can cancel it and the call then returns false.
     */
    @Override
    public boolean teleport(Location to) {
        super.teleport(to);
        print("teleported: " + to);
        return true;
    }

    /** Opens the inventory: the open one closes first, then the open event, which may cancel it. */
    @Override
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        InventoryView next = new StandinInventory.View(top, this);
        InventoryOpenEvent event = new InventoryOpenEvent(next);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            server.print("* " + name + " could not open " + StandinServer.plain(next.title()));
            return null;
        }
        view = next;
        print("opened: " + StandinServer.plain(next.title()));
        return next;
    }

    /** Closes the open inventory (close event); the cursor item goes back into the inventory. */
    @Override
    public void closeInventory() {
        if (view == crafting) return;
        InventoryView closing = view;
        view = crafting;
        print("closed: " + StandinServer.plain(closing.title()));
        server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        if (cursor != null) {
            ItemStack held = cursor;
            cursor = null;
            inventory.addItem(held).values().forEach(rest -> getWorld().dropItemNaturally(getLocation(), rest));
        }
    }

    /** Stand-in: a click on a raw slot of the open view; uncancelled, it swaps the cursor with the slot
     *  (shift: moves the item to the other inventory). */
    public void click(int rawSlot, ClickType type) {
        InventoryView clicked = view;
        Inventory inv = clicked.getInventory(rawSlot);
        if (inv == null) throw new IllegalArgumentException("no raw slot " + rawSlot + " in the open view");
        InventoryClickEvent event = new InventoryClickEvent(clicked, rawSlot, type);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) return;
        int slot = clicked.convertSlot(rawSlot);
        ItemStack current = inv.getItem(slot);
        if (!type.isShiftClick()) {
            inv.setItem(slot, cursor);
            cursor = current;
        } else if (current != null && clicked.getType() != InventoryType.CRAFTING) {
            Inventory other = inv == clicked.getTopInventory() ? clicked.getBottomInventory() : clicked.getTopInventory();
            inv.setItem(slot, other.addItem(current).get(0));
        }
    }
}
