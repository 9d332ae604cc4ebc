/*
 * Keeps arenas in memory keyed by lower-case name, mirrors them to arenas.yml, hands free usable
 * arenas to duels and keeps a first-in, first-out queue of duel ids waiting for one. load must run
 * first, because it sets the file that every write uses. Each change rewrites the whole file from
 * memory. Freeing an arena pops the next waiting duel id but leaves it to the caller to assign it.
 */
package com.calvato.duels.arena;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class ArenaManager {

    private final JavaPlugin plugin;
    /**
     * Insertion order is kept, so tryAssign offers arenas in the order they were loaded or
     * created.
     */
    private final Map<String, Arena> arenas = new LinkedHashMap<>();
    private final Deque<UUID> queue = new ArrayDeque<>();
    private File file;

    public ArenaManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {
        arenas.clear();
        queue.clear();
        file = new File(plugin.getDataFolder(), "arenas.yml");
        if (!file.exists()) return;

        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        for (String name : config.getKeys(false)) {
            ConfigurationSection section = config.getConfigurationSection(name);
            if (section == null) continue;
            // The section key becomes the arena name. Because persist writes keys in lower case,
            // names come back in lower case after a save and reload.
            arenas.put(name.toLowerCase(), Arena.load(name, section));
        }
    }

    private void persist() {
        YamlConfiguration config = new YamlConfiguration();
        for (Arena arena : arenas.values()) {
            arena.save(config.createSection(arena.getName().toLowerCase()));
        }
        try {
            config.save(file);
        } catch (IOException ex) {
            plugin.getLogger().warning("Failed to save arenas.yml: " + ex.getMessage());
        }
    }

    public Arena create(String name) {
        Arena arena = new Arena(name);
        // Creating a name that already exists, in any letter case, replaces that arena.
        arenas.put(name.toLowerCase(), arena);
        persist();
        return arena;
    }

    public boolean delete(String name) {
        boolean removed = arenas.remove(name.toLowerCase()) != null;
        if (removed) persist();
        return removed;
    }

    public Optional<Arena> get(String name) {
        return Optional.ofNullable(arenas.get(name.toLowerCase()));
    }

    public List<Arena> getAll() {
        return new ArrayList<>(arenas.values());
    }

    /**
     * The argument is unused; the whole map is written, which covers changes made to any arena.
     */
    public void save(Arena arena) {
        persist();
    }

    public boolean hasAnyUsableArena() {
        return arenas.values().stream()
                .anyMatch(a -> a.isEnabled() && a.isFullyConfigured() && a.hasPos1() && a.hasPos2());
    }

    /**
     * Takes the first arena in map order that is enabled, has a loaded world, has both spawns set
     * and has no occupant. It marks that arena for duelId before returning it, and gives empty
     * when no arena qualifies.
     */
    public Optional<Arena> tryAssign(UUID duelId) {
        for (Arena arena : arenas.values()) {
            if (arena.isEnabled() && arena.isFullyConfigured()
                    && arena.hasPos1() && arena.hasPos2() && arena.isFree()) {
                arena.occupy(duelId);
                return Optional.of(arena);
            }
        }
        return Optional.empty();
    }

    public void enqueue(UUID duelId) {
        // A duel id that is already waiting keeps its place instead of being added a second time.
        if (!queue.contains(duelId)) queue.addLast(duelId);
    }

    public void removeFromQueue(UUID duelId) {
        queue.remove(duelId);
    }

    public int queuePosition(UUID duelId) {
        // Positions count from 1 at the head of the queue; -1 means the id is not queued.
        int i = 1;
        for (UUID id : queue) {
            if (id.equals(duelId)) return i;
            i++;
        }
        return -1;
    }

    public int queueSize() {
        return queue.size();
    }

    /**
     * Returns and removes the duel id at the head of the queue, or gives empty when none is
     * waiting. The freed arena is not given to that duel here.
     */
    public Optional<UUID> free(Arena arena) {
        arena.free();
        return Optional.ofNullable(queue.pollFirst());
    }
}
