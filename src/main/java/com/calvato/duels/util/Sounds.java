package com.calvato.duels.util;

import java.lang.reflect.Field;
import java.util.Locale;

import org.bukkit.Registry;
import org.bukkit.Sound;
import org.bukkit.plugin.java.JavaPlugin;

/** Parses sound names from config.yml with a safe fallback — never crashes on a bad name. */
public final class Sounds {

    private Sounds() {}

    /** @return the sound matching {@code name} (tries the Sound constant name, then the
     *  registry key), or {@code fallback} if nothing matches; logs a warning for bad names. */
    public static Sound parse(JavaPlugin plugin, String name, Sound fallback) {
        if (name == null) return fallback;
        String trimmed = name.trim();

        // Look the name up as a public Sound constant first.
        try {
            Field field = Sound.class.getField(trimmed.toUpperCase(Locale.ROOT));
            Object value = field.get(null);
            if (value instanceof Sound sound) {
                return sound;
            }
        } catch (ReflectiveOperationException ignored) {
            // Not a known constant — fall through to the registry match.
        }

        Sound match = Registry.SOUNDS.match(trimmed);
        if (match != null) {
            return match;
        }

        plugin.getLogger().warning("Invalid sound '" + name + "' in config.yml - using " + fallback + ".");
        return fallback;
    }
}
