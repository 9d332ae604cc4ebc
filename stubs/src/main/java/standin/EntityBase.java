// Stand-in for the Paper API (stubs/): entities as plain objects (players, projectiles, dropped items).
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.projectiles.ProjectileSource;

/** An entity: an id and a location (no fire here). */
public abstract class EntityBase implements Entity {

    private final UUID uuid;
    protected Location location;

    protected EntityBase(UUID uuid, Location location) {
        this.uuid = uuid;
        this.location = location.clone();
    }

    @Override public UUID getUniqueId() { return uuid; }
    @Override public Location getLocation() { return location.clone(); }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public void setFireTicks(int ticks) {}

    @Override
    public boolean teleport(Location to) {
        this.location = to.clone();
        return true;
    }

    /** An arrow shot by someone. */
    public static final class Shot extends EntityBase implements Arrow {
        private final ProjectileSource shooter;

        public Shot(ProjectileSource shooter, Location at) {
            super(UUID.randomUUID(), at);
            this.shooter = shooter;
        }

        @Override public ProjectileSource getShooter() { return shooter; }
    }

    /** A splash potion thrown by someone. */
    public static final class Potion extends EntityBase implements ThrownPotion {
        private final ProjectileSource shooter;

        public Potion(ProjectileSource shooter, Location at) {
            super(UUID.randomUUID(), at);
            this.shooter = shooter;
        }

        @Override public ProjectileSource getShooter() { return shooter; }
    }

    /** An item lying on the ground. */
    public static final class Drop extends EntityBase implements Item {
        public Drop(Location at) {
            super(UUID.randomUUID(), at);
        }
    }
}
