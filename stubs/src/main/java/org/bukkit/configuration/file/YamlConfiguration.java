// Stand-in for the Paper API (stubs/): YAML configurations through snakeyaml; ItemStacks are written as
// maps marked "==" and read back as ItemStacks.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;

/** A YAML file's configuration. */
public class YamlConfiguration extends FileConfiguration {

    @Override
    public String saveToString() {
        if (map.isEmpty()) return "";
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        options.setWidth(4096);
        options.setAllowUnicode(true);
        // No header is written, whereas Bukkit writes the header set in the configuration's
        // options.
        return new Yaml(options).dump(plain(this));
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        Object data;
        try {
            data = new Yaml(new SafeConstructor(new LoaderOptions())).load(contents);
        } catch (YAMLException ex) {
            throw new InvalidConfigurationException("Invalid YAML", ex);
        }
        map.clear();
        if (data == null) return;
        if (!(data instanceof Map<?, ?> top)) {
            throw new InvalidConfigurationException("Top level is not a Map.", null);
        }
        fill(this, top);
    }

    private static void fill(ConfigurationSection section, Map<?, ?> values) {
        for (Map.Entry<?, ?> e : values.entrySet()) {
            String key = String.valueOf(e.getKey());
            if (e.getValue() instanceof Map<?, ?> m && !m.containsKey("==")) fill(section.createSection(key), m);
            else section.set(key, read(e.getValue()));
        }
    }

    /** Marked maps become ItemStacks, in lists too; other values stay as YAML gave them. */
    @SuppressWarnings("unchecked")
    private static Object read(Object value) {
        // Any map holding "==" is read as an ItemStack whatever class it names, whereas Bukkit
        // looks up the named serializable class and fails on unknown ones.
        if (value instanceof Map<?, ?> m && m.containsKey("==")) return ItemStack.deserialize((Map<String, Object>) m);
        if (value instanceof List<?> list) {
            List<Object> out = new ArrayList<>();
            for (Object o : list) out.add(read(o));
            return out;
        }
        return value;
    }

    /** Sections as maps, ItemStacks as marked maps, arrays as lists. */
    private static Object plain(Object value) {
        if (value instanceof MemorySection section) {
            Map<String, Object> out = new LinkedHashMap<>();
            section.getValues(false).forEach((k, v) -> out.put(k, plain(v)));
            return out;
        }
        if (value instanceof ItemStack item) return item.serialize();
        if (value instanceof Map<?, ?> m) {
            Map<String, Object> out = new LinkedHashMap<>();
            m.forEach((k, v) -> out.put(String.valueOf(k), plain(v)));
            return out;
        }
        if (value instanceof List<?> || (value != null && value.getClass().isArray())) {
            List<Object> out = new ArrayList<>();
            if (value instanceof List<?> list) list.forEach(o -> out.add(plain(o)));
            else for (int i = 0; i < Array.getLength(value); i++) out.add(plain(Array.get(value, i)));
            return out;
        }
        if (value instanceof Enum<?> e) return e.name();
        return value;
    }

    /** The file's configuration; an empty one (with a log line) when it can't be read. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException | java.nio.file.NoSuchFileException ignored) {
            // A missing file is an empty configuration.
        } catch (IOException | InvalidConfigurationException ex) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException ex) {
            Bukkit.getLogger().log(Level.SEVERE, "Cannot load configuration from stream", ex);
        }
        return config;
    }
}
