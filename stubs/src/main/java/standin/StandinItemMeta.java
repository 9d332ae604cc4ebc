// Stand-in for the Paper API (stubs/): item meta kept in fields; serialized as a map with the name and
// lore in MiniMessage.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** Item meta: name, lore, enchantments, glint override, plugin data; {@link Skull} for player heads. */
public class StandinItemMeta implements ItemMeta {

    private static final MiniMessage MINI = MiniMessage.miniMessage();

    private Component displayName;
    private List<Component> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Boolean glint;
    private Data data = new Data();

    /** Fresh meta for the type. */
    public static StandinItemMeta forType(Material type) {
        // Air gets meta here too, unlike Bukkit, whose item factory gives null for air.
        return type == Material.PLAYER_HEAD ? new Skull() : new StandinItemMeta();
    }

    @Override public boolean hasDisplayName() { return displayName != null; }
    @Override public Component displayName() { return displayName; }
    @Override public void displayName(Component name) { this.displayName = name; }
    @Override public boolean hasLore() { return lore != null && !lore.isEmpty(); }
    @Override public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void lore(List<? extends Component> lore) { this.lore = lore == null ? null : new ArrayList<>(lore); }
    @Override public boolean hasEnchants() { return !enchants.isEmpty(); }
    @Override public Boolean getEnchantmentGlintOverride() { return glint; }
    @Override public void setEnchantmentGlintOverride(Boolean override) { this.glint = override; }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    /**
     * The level is stored whatever ignoreLevelRestriction says, unlike Bukkit, which refuses
     * (returns false) a level outside the enchantment's range unless told to ignore the
     * restriction.
     */
    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }

    @Override
    public StandinItemMeta clone() {
        try {
            StandinItemMeta copy = (StandinItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.data = new Data();
            copy.data.values.putAll(data.values);
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The meta as a map (empty when the meta holds nothing). */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (displayName != null) map.put("name", MINI.serialize(displayName));
        if (lore != null) map.put("lore", lore.stream().map(MINI::serialize).toList());
        if (!enchants.isEmpty()) {
            Map<String, Object> e = new LinkedHashMap<>();
            enchants.forEach((k, v) -> e.put(k.getKey().getKey(), v));
            map.put("enchants", e);
        }
        if (glint != null) map.put("glint", glint);
        if (!data.values.isEmpty()) {
            Map<String, Object> d = new LinkedHashMap<>();
            data.values.forEach((k, v) -> d.put(k.toString(), v.getClass().getSimpleName() + ":" + v));
            map.put("pdc", d);
        }
        return map;
    }

    /** Meta for the type from {@link #serialize()}'s map. */
    public static StandinItemMeta deserialize(Material type, Map<?, ?> map) {
        StandinItemMeta meta = forType(type);
        if (map.get("name") != null) meta.displayName = MINI.deserialize(map.get("name").toString());
        if (map.get("lore") instanceof List<?> list) {
            meta.lore = new ArrayList<>();
            for (Object line : list) meta.lore.add(MINI.deserialize(String.valueOf(line)));
        }
        if (map.get("enchants") instanceof Map<?, ?> e) {
            e.forEach((k, v) -> {
                Enchantment ench = Registry.ENCHANTMENT.match(String.valueOf(k));
                if (ench != null && v instanceof Number n) meta.enchants.put(ench, n.intValue());
            });
        }
        if (map.get("glint") instanceof Boolean b) meta.glint = b;
        if (map.get("pdc") instanceof Map<?, ?> d) {
            d.forEach((k, v) -> {
                String[] typed = String.valueOf(v).split(":", 2);
                // Only Byte values come back typed; any other value comes back as its String form,
                // so an Integer is a String after a round trip, unlike Bukkit's container, which
                // keeps each value's type.
                Object value = typed[0].equals("Byte") ? (Object) Byte.valueOf(typed[1]) : typed[1];
                meta.data.values.put(NamespacedKey.fromString(String.valueOf(k)), value);
            });
        }
        if (meta instanceof Skull skull && map.get("owner") != null) {
            skull.owner = UUID.fromString(map.get("owner").toString());
        }
        return meta;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandinItemMeta m && m.serialize().equals(serialize());
    }

    @Override
    public int hashCode() { return serialize().hashCode(); }

    /** Meta of a player head. */
    static final class Skull extends StandinItemMeta implements SkullMeta {
        private UUID owner;

        @Override
        public boolean setOwningPlayer(OfflinePlayer player) {
            this.owner = player == null ? null : player.getUniqueId();
            return true;
        }

        @Override public Skull clone() { return (Skull) super.clone(); }

        @Override
        public Map<String, Object> serialize() {
            Map<String, Object> map = super.serialize();
            if (owner != null) map.put("owner", owner.toString());
            return map;
        }
    }

    /** Plugin data: primitive values by key. */
    static final class Data implements PersistentDataContainer {
        final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

        @Override
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
            values.put(key, value);
        }

        @Override
        public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
            return type.getPrimitiveType().isInstance(values.get(key));
        }
    }
}
