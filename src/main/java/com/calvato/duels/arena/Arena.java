/*
 * Holds one arena's setup: two spawn points and an optional spectator point, all in a single world
 * named by a string, plus a runtime mark of which duel uses it. Points are kept as raw coordinates
 * and turned into Bukkit Locations only on demand, so a world that isn't loaded gives a Location
 * with a null world. save and load turn each point into and back from five numbers: x, y, z, yaw
 * and pitch. The occupancy mark is never written.
 */
package com.calvato.duels.arena;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;

public class Arena {

    private final String name;
    private boolean enabled;

    private String worldName;
    private double x1;
    private double y1;
    private double z1;
    private float yaw1;
    private float pitch1;

    private double x2;
    private double y2;
    private double z2;
    private float yaw2;
    private float pitch2;

    private boolean spectatorSet;
    private double sx;
    private double sy;
    private double sz;
    private float syaw;
    private float spitch;

    /**
     * Id of the duel using this arena, or null when it is free. save never writes it, and load
     * starts every arena free.
     */
    private transient UUID occupyingDuel;

    public Arena(String name) {
        this.name = name;
        this.enabled = true;
    }

    /**
     * Checks only that a world name is set and that this world is loaded now; the spawn points are
     * checked separately by hasPos1 and hasPos2.
     */
    public boolean isFullyConfigured() {
        return worldName != null && Bukkit.getWorld(worldName) != null;
    }

    public boolean isFree() {
        return occupyingDuel == null;
    }

    public void occupy(UUID duelId) {
        this.occupyingDuel = duelId;
    }

    public void free() {
        this.occupyingDuel = null;
    }

    public UUID getOccupyingDuel() {
        return occupyingDuel;
    }

    public void setPos1(Location loc) {
        // All three points share worldName, so setting any one of them moves the other two into
        // this world as well.
        this.worldName = loc.getWorld().getName();
        this.x1 = loc.getX();
        this.y1 = loc.getY();
        this.z1 = loc.getZ();
        this.yaw1 = loc.getYaw();
        this.pitch1 = loc.getPitch();
    }

    public void setPos2(Location loc) {
        this.worldName = loc.getWorld().getName();
        this.x2 = loc.getX();
        this.y2 = loc.getY();
        this.z2 = loc.getZ();
        this.yaw2 = loc.getYaw();
        this.pitch2 = loc.getPitch();
    }

    public void setSpectatorPoint(Location loc) {
        this.worldName = loc.getWorld().getName();
        this.sx = loc.getX();
        this.sy = loc.getY();
        this.sz = loc.getZ();
        this.syaw = loc.getYaw();
        this.spitch = loc.getPitch();
        this.spectatorSet = true;
    }

    public boolean hasPos1() {
        // An unset point keeps its default of 0,0,0, so a point placed exactly at the origin also
        // counts as unset.
        return worldName != null && (x1 != 0 || y1 != 0 || z1 != 0);
    }

    public boolean hasPos2() {
        return worldName != null && (x2 != 0 || y2 != 0 || z2 != 0);
    }

    public Location getPos1() {
        return new Location(Bukkit.getWorld(worldName), x1, y1, z1, yaw1, pitch1);
    }

    public Location getPos2() {
        return new Location(Bukkit.getWorld(worldName), x2, y2, z2, yaw2, pitch2);
    }

    public Location getSpectatorPoint() {
        if (spectatorSet) {
            return new Location(Bukkit.getWorld(worldName), sx, sy, sz, syaw, spitch);
        }
        // With no spectator point set, spectators go two blocks above the first spawn; for
        // example, pos1 at y 64 gives y 66.
        Location fallback = getPos1().clone();
        fallback.setY(fallback.getY() + 2);
        return fallback;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void save(ConfigurationSection section) {
        section.set("enabled", enabled);
        section.set("world", worldName);

        // Points are written only once a world is known. Yaw and pitch are widened to double so
        // that each point is one five-element array.
        section.set("pos1", worldName == null ? null
                : new double[] { x1, y1, z1, yaw1, pitch1 });
        section.set("pos2", worldName == null ? null
                : new double[] { x2, y2, z2, yaw2, pitch2 });
        // Leaving the key out while unset lets load tell an unset spectator point from one that
        // sits at 0,0,0.
        if (spectatorSet) {
            section.set("spectator", new double[] { sx, sy, sz, syaw, spitch });
        }
    }

    /**
     * A point whose key is missing or doesn't hold exactly five numbers keeps its zero defaults.
     * hasPos1 and hasPos2 then report those spawns as unset, and the spectator point stays unset.
     */
    public static Arena load(String name, ConfigurationSection section) {
        Arena arena = new Arena(name);
        arena.enabled = section.getBoolean("enabled", true);
        arena.worldName = section.getString("world");

        List<Double> p1 = doubleList(section, "pos1");
        if (p1 != null && p1.size() == 5) {
            arena.x1 = p1.get(0);
            arena.y1 = p1.get(1);
            arena.z1 = p1.get(2);
            arena.yaw1 = p1.get(3).floatValue();
            arena.pitch1 = p1.get(4).floatValue();
        }
        List<Double> p2 = doubleList(section, "pos2");
        if (p2 != null && p2.size() == 5) {
            arena.x2 = p2.get(0);
            arena.y2 = p2.get(1);
            arena.z2 = p2.get(2);
            arena.yaw2 = p2.get(3).floatValue();
            arena.pitch2 = p2.get(4).floatValue();
        }
        List<Double> sp = doubleList(section, "spectator");
        if (sp != null && sp.size() == 5) {
            arena.sx = sp.get(0);
            arena.sy = sp.get(1);
            arena.sz = sp.get(2);
            arena.syaw = sp.get(3).floatValue();
            arena.spitch = sp.get(4).floatValue();
            arena.spectatorSet = true;
        }
        return arena;
    }

    private static List<Double> doubleList(ConfigurationSection section, String path) {
        Object raw = section.get(path);
        // Accepts a primitive double array or a list. Entries in the list that are not numbers are
        // dropped, so they shorten the list and make it fail the five-element check in load. A
        // missing key or any other type gives null.
        if (raw instanceof double[] arr) {
            List<Double> list = new ArrayList<>();
            for (double d : arr) list.add(d);
            return list;
        }
        if (raw instanceof List<?> list) {
            List<Double> out = new ArrayList<>();
            for (Object o : list) {
                if (o instanceof Number n) out.add(n.doubleValue());
            }
            return out;
        }
        return null;
    }
}
