/*
 * Enforces duel combat rules from Bukkit events by asking the shared duel service for each
 * player's active duel and its state. Damage handling resolves the attacking player first,
 * including through projectiles, then decides by duel state, whether the attacker is the opponent,
 * and the isolate setting. A hit predicted to be fatal is passed to the duel service, which
 * decides whether it is cancelled. The move, launch and consume handlers apply per-duel rules only
 * while a duel is in progress. Drops and container opening are blocked for any duelist.
 */
package com.calvato.duels.listener;

import com.calvato.duels.DuelsServices;
import com.calvato.duels.duel.Duel;
import com.calvato.duels.duel.DuelRule;
import com.calvato.duels.duel.DuelState;
import com.calvato.duels.gui.DuelsMenu;

import java.util.Optional;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Core combat rules enforcement. Controls damage to and from duelists,
 * blocks movement during the countdown, enforces duel rules (ranged, potions,
 * food, movement), and stops duelists from dropping items or opening containers.
 */
public class DuelCombatListener implements Listener {

    /**
     * Gives every handler access to duel lookups, settings and message text.
     */
    private final DuelsServices services;

    public DuelCombatListener(DuelsServices services) {
        this.services = services;
    }

    /**
     * Runs at HIGHEST priority without ignoreCancelled, so it sees cancellations from earlier
     * handlers and can lift them for opponent hits.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onDamage(EntityDamageEvent event) {
        // Damage that has no entity source, such as falling or fire, leaves this null.
        UUID damagerId = event instanceof EntityDamageByEntityEvent byEntity
                ? resolvePlayerDamager(byEntity.getDamager()) : null;

        // Handle a victim that is in an active duel first.
        if (event.getEntity() instanceof Player victim) {
            Optional<Duel> duel = services.duels().getActiveDuel(victim.getUniqueId());
            if (duel.isPresent()) {
                Duel activeDuel = duel.get();
                // During countdown or any other phase besides IN_PROGRESS, every hit on a duelist
                // is cancelled, including environmental damage.
                if (activeDuel.getState() != DuelState.IN_PROGRESS) {
                    // Outside the fighting phase a duelist takes no damage.
                    event.setCancelled(true);
                    return;
                }

                // A null damager never matches, so environmental damage takes the non-opponent
                // branch.
                boolean opponentHit = damagerId != null && damagerId.equals(activeDuel.opponentOf(victim.getUniqueId()));
                if (opponentHit) {
                    // Opponent attacking an established duelist: always allow melee/projectile.
                    event.setCancelled(false);
                } else {
                    // Non-opponent hitters are only blocked in "isolate" mode. Otherwise the
                    // existing cancellation state decides.
                    if (services.settings().isIsolateDuelCombat() &&
                            damagerId != null && !damagerId.equals(victim.getUniqueId())) {
                        // Only reached in isolate mode, for a player who is not the victim; a
                        // duelist hurting themselves is not blocked here.
                        event.setCancelled(true);
                        return;
                    }
                    // Environmental and self damage keep whatever cancellation earlier handlers
                    // set.
                    if (event.isCancelled()) return;
                }

                // Fatality check - a hit that would bring the duelist to 0 HP is handed to
                // the duel service, which may cancel it.
                double predictedHealth = victim.getHealth() - event.getFinalDamage();
                // Example: at 6.0 health, 4.0 final damage leaves 2.0 and returns here. With 6.0
                // damage the result is 0.0, and the hit goes to the duel service.
                if (predictedHealth > 0.0) return;
                // A true result cancels the hit, so the server does not process the death itself.
                if (services.duels().handleFatalDamage(victim)) {
                    event.setCancelled(true);
                }
                return;
            }
        }

        // Victim isn't a tracked duelist; if their attacker is one, block the swing
        // in isolate mode.
        if (services.settings().isIsolateDuelCombat() && damagerId != null) {
            // Reached when the victim is not a player or has no active duel. In isolate mode, a
            // fighting duelist cannot hit outsiders, but outside isolate mode nothing is changed.
            services.duels().getActiveDuel(damagerId).ifPresent(duel -> {
                if (duel.getState() == DuelState.IN_PROGRESS) {
                    event.setCancelled(true);
                }
            });
        }
    }

    /**
     * Returns null for non-player entities and for projectiles whose shooter is not a player.
     */
    private UUID resolvePlayerDamager(Entity damager) {
        if (damager instanceof Player player) return player.getUniqueId();
        if (damager instanceof Projectile projectile
                && projectile.getShooter() instanceof Player shooter) {
            return shooter.getUniqueId();
        }
        return null;
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        // Only position is compared, so turning the head without moving returns before any duel
        // lookup.
        if (event.getFrom().getX() == event.getTo().getX()
                && event.getFrom().getZ() == event.getTo().getZ()
                && event.getFrom().getY() == event.getTo().getY()) return;
        Optional<Duel> duel = services.duels().getActiveDuel(event.getPlayer().getUniqueId());
        if (duel.isEmpty()) return;
        Duel active = duel.get();
        // Countdown freezes every duelist, while NO_MOVEMENT only applies once fighting has
        // started.
        if (active.getState() == DuelState.COUNTDOWN
                || (active.getState() == DuelState.IN_PROGRESS && active.hasRule(DuelRule.NO_MOVEMENT))) {
            event.setTo(event.getFrom());
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onShootBow(EntityShootBowEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (isRuleActive(player, DuelRule.NO_RANGED)) event.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onProjectileLaunch(ProjectileLaunchEvent event) {
        if (!(event.getEntity().getShooter() instanceof Player player)) return;
        // Thrown potions fall under NO_POTIONS, and every other player-launched projectile falls
        // under NO_RANGED.
        boolean isThrownPotion = event.getEntity() instanceof ThrownPotion;
        boolean blocked = isThrownPotion ? isRuleActive(player, DuelRule.NO_POTIONS)
                : isRuleActive(player, DuelRule.NO_RANGED);
        if (blocked) event.setCancelled(true);
    }

    @EventHandler(ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent event) {
        Player player = event.getPlayer();
        Material type = event.getItem().getType();
        // Only Material.POTION counts as a drinkable potion; thrown potions are handled at launch.
        boolean potion = type == Material.POTION;
        if (potion && isRuleActive(player, DuelRule.NO_POTIONS)) {
            event.setCancelled(true);
            player.sendMessage(services.messages().get("rule-blocked-potions"));
            return;
        }
        // Potions are excluded so that a drink is never treated as food.
        if (!potion && type.isEdible() && isRuleActive(player, DuelRule.NO_FOOD)) {
            event.setCancelled(true);
            player.sendMessage(services.messages().get("rule-blocked-food"));
        }
    }

    /**
     * Rules count only during IN_PROGRESS, so eating, drinking and shooting are allowed during
     * countdown.
     */
    private boolean isRuleActive(Player player, DuelRule rule) {
        return services.duels().getActiveDuel(player.getUniqueId())
                .filter(duel -> duel.getState() == DuelState.IN_PROGRESS && duel.hasRule(rule))
                .isPresent();
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        // Applies for any player the duel service reports as a duelist, whatever the duel's state.
        if (services.duels().isDuelist(event.getPlayer().getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onContainerOpen(InventoryOpenEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        if (!services.duels().isDuelist(player.getUniqueId())) return;
        // The plugin's own menus stay usable during a duel.
        if (event.getInventory().getHolder() instanceof DuelsMenu) return;
        InventoryType type = event.getInventory().getType();
        // Crafting grids are allowed, including the player's own inventory crafting view.
        if (type == InventoryType.WORKBENCH || type == InventoryType.CRAFTING) return;
        event.setCancelled(true);
        player.sendMessage(services.messages().get("container-blocked"));
    }
}
