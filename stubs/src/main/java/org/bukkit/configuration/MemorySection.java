// Stand-in for the Paper API (stubs/): sections held in memory.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/** A section: an ordered map of keys to values or nested sections. */
public class MemorySection implements ConfigurationSection {

    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final Configuration root;
    private final String path;

    /** The root section itself. */
    protected MemorySection() {
        // When the root is not a Configuration, this cast throws ClassCastException, whereas
        // Bukkit checks first and throws IllegalStateException.
        this.root = (Configuration) this;
        this.path = "";
    }

    protected MemorySection(MemorySection parent, String key) {
        this.root = parent.root;
        this.path = parent.path.isEmpty() ? key : parent.path + "." + key;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        return getValues(deep).keySet();
    }

    /** The values by key; with deep, by the dotted path of every nested key too. */
    public Map<String, Object> getValues(boolean deep) {
        // The root's defaults are never merged into the result here, whereas Bukkit adds them when
        // the root's options ask to copy defaults; this stub has no options.
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            result.put(e.getKey(), e.getValue());
            if (deep && e.getValue() instanceof MemorySection section) {
                section.getValues(true).forEach((k, v) -> result.put(e.getKey() + "." + k, v));
            }
        }
        return result;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        MemorySection section = sectionOf(path, false);
        Object value = section == null ? null : section.map.get(lastKey(path));
        return value == null ? def : value;
    }

    @Override
    public void set(String path, Object value) {
        // An empty path stores the value under the key "", whereas Bukkit rejects an empty path
        // with IllegalArgumentException.
        MemorySection section = sectionOf(path, true);
        if (value == null) section.map.remove(lastKey(path));
        else section.map.put(lastKey(path), value);
    }

    @Override
    public ConfigurationSection createSection(String path) {
        // An empty path is not rejected here as Bukkit rejects it; the section is stored under the
        // key "".
        MemorySection parent = sectionOf(path, true);
        MemorySection section = new MemorySection(parent, lastKey(path));
        parent.map.put(lastKey(path), section);
        return section;
    }

    @Override
    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> e : values.entrySet()) {
            if (e.getValue() instanceof Map<?, ?> nested) section.createSection(e.getKey().toString(), nested);
            else section.set(e.getKey().toString(), e.getValue());
        }
        return section;
    }

    /** The section holding the path's last key; with create, missing sections are made. */
    private MemorySection sectionOf(String path, boolean create) {
        MemorySection section = this;
        // Paths are always split on '.', whereas Bukkit splits on the root options' path
        // separator, which is '.' by default.
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = section.map.get(keys[i]);
            if (!(next instanceof MemorySection)) {
                if (!create) return null;
                next = section.createSection(keys[i]);
            }
            section = (MemorySection) next;
        }
        return section;
    }

    private static String lastKey(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    /** The root defaults' value at this path, or null. */
    protected Object getDefault(String path) {
        Configuration defaults = root.getDefaults();
        return defaults == null ? null : defaults.get(this.path.isEmpty() ? path : this.path + "." + path);
    }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def == null ? null : def.toString());
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? def : value.toString();
    }

    @Override
    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    @Override
    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    @Override
    public long getLong(String path, long def) {
        return get(path, def) instanceof Number n ? n.longValue() : def;
    }

    @Override
    public List<?> getList(String path) {
        return getList(path, getDefault(path) instanceof List<?> l ? l : null);
    }

    @Override
    public List<?> getList(String path, List<?> def) {
        return get(path, def) instanceof List<?> l ? l : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        List<?> list = getList(path);
        if (list == null) return result;
        for (Object o : list) {
            if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                result.add(String.valueOf(o));
            }
        }
        return result;
    }

    @Override
    public ItemStack getItemStack(String path) {
        return getItemStack(path, getDefault(path) instanceof ItemStack i ? i : null);
    }

    @Override
    public ItemStack getItemStack(String path, ItemStack def) {
        return get(path, def) instanceof ItemStack i ? i : def;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value != null) return value instanceof ConfigurationSection s ? s : null;
        // A section only the defaults hold: an empty one is made here, its values come from the defaults.
        return get(path) instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + path + "']";
    }
}
