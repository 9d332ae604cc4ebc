package com.calvato.duels.config;

import com.calvato.duels.util.Text;

import java.io.File;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Player-facing text from messages.yml (MiniMessage). Placeholders are written {@code {name}}
 * and filled from the map a caller passes before the text is parsed.
 */
public class MessageManager {

    private final JavaPlugin plugin;
    private YamlConfiguration messages = new YamlConfiguration();

    public MessageManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /** Writes the bundled messages.yml on first run, then reads the file. */
    public void load() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) {
            plugin.saveResource("messages.yml", false);
        }
        messages = YamlConfiguration.loadConfiguration(file);
    }

    public Component get(String key) {
        return get(key, Map.of());
    }

    /** @return the message for {@code key} with each {@code {placeholder}} replaced; a missing key shows the key itself. */
    public Component get(String key, Map<String, String> placeholders) {
        String text = messages.getString(key, key);
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            text = text.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return Text.parse(text);
    }
}
