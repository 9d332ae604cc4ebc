// Stand-in for the Paper API (stubs/): registries of sounds and enchantments.
package org.bukkit;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

/** Keyed values by key. */
public interface Registry<T extends Keyed> {

    Registry<Sound> SOUNDS = new Constants<>(Sound.class);
    Registry<Enchantment> ENCHANTMENT = new Constants<>(Enchantment.class);

    T get(NamespacedKey key);

    /** Looks up "key", "namespace:key" or a name with spaces; null when nothing matches. */
    default T match(String input) {
        NamespacedKey key = NamespacedKey.fromString(input.trim().toLowerCase(Locale.ROOT).replace(' ', '_'));
        return key == null ? null : get(key);
    }

    /** Stand-in registry: the public constants a type declares. */
    final class Constants<T extends Keyed> implements Registry<T> {
        private final Class<T> type;
        private Map<NamespacedKey, T> byKey;

        Constants(Class<T> type) { this.type = type; }

        @Override
        public synchronized T get(NamespacedKey key) {
            if (byKey == null) {
                byKey = new LinkedHashMap<>();
                for (Field field : type.getFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) || field.getType() != type) continue;
                    try {
                        T value = type.cast(field.get(null));
                        byKey.put(value.getKey(), value);
                    } catch (IllegalAccessException ignored) {
                    }
                }
            }
            return byKey.get(key);
        }
    }
}
