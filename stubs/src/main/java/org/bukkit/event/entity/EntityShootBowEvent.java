// Stand-in for the Paper API (stubs/): an entity shoots a bow.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;

/** A bow is shot. */
public class EntityShootBowEvent extends EntityEvent implements Cancellable {

    private boolean cancelled;

    public EntityShootBowEvent(LivingEntity shooter) {
        super(shooter);
    }

    @Override public LivingEntity getEntity() { return (LivingEntity) entity; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { this.cancelled = cancel; }
}
