// Stand-in for the Paper API (stubs/): a section of a configuration, addressed by dotted paths.
package org.bukkit.configuration;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/** Values and nested sections by dotted path ("a.b.c"). Getters without a default use the root's defaults. */
public interface ConfigurationSection {

    /** The keys of this section; with deep, the dotted paths of every nested key too. */
    Set<String> getKeys(boolean deep);

    /** Whether the path holds a value here or in the defaults. */
    boolean contains(String path);

    Object get(String path);

    Object get(String path, Object def);

    /** Sets the value; null removes the path. */
    void set(String path, Object value);

    /** A new empty section at the path, replacing what was there. */
    ConfigurationSection createSection(String path);

    /** A new section at the path filled from the map (nested maps become sections). */
    ConfigurationSection createSection(String path, Map<?, ?> map);

    String getString(String path);

    String getString(String path, String def);

    int getInt(String path, int def);

    boolean getBoolean(String path, boolean def);

    double getDouble(String path, double def);

    long getLong(String path, long def);

    List<?> getList(String path);

    List<?> getList(String path, List<?> def);

    List<String> getStringList(String path);

    ItemStack getItemStack(String path);

    ItemStack getItemStack(String path, ItemStack def);

    ConfigurationSection getConfigurationSection(String path);
}
