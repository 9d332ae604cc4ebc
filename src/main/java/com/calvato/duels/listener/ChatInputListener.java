package com.calvato.duels.listener;

import com.calvato.duels.util.Text;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Captures a player's next chat line for a menu prompt (custom amount, kit name). The line is
 * kept out of chat and handed to the waiting callback on the main thread.
 */
public class ChatInputListener implements Listener {

    private final JavaPlugin plugin;
    /** Chat arrives off the main thread, hence the concurrent map. */
    private final Map<UUID, Consumer<String>> waiting = new ConcurrentHashMap<>();

    public ChatInputListener(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /** The player's next chat line goes to {@code callback} instead of chat; replaces any earlier prompt. */
    public void await(Player player, Consumer<String> callback) {
        waiting.put(player.getUniqueId(), callback);
    }

    /** Drops the player's prompt, if any. */
    public void cancel(Player player) {
        waiting.remove(player.getUniqueId());
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(AsyncChatEvent event) {
        Consumer<String> callback = waiting.remove(event.getPlayer().getUniqueId());
        if (callback == null) return;
        event.setCancelled(true);
        String line = Text.plain(event.message());
        Bukkit.getScheduler().runTask(plugin, () -> callback.accept(line));
    }
}
