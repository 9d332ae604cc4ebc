/*
 * Edits a private copy of the given rule set. Each DuelRule gets a slot from
 * GridLayout.centeredRow, and render and handleClick both map index i to DuelRule.values()[i]. A
 * click on a rule toggles its membership and redraws; Done passes the set to onDone and Back runs
 * onBack.
 */
package com.calvato.duels.gui;

import com.calvato.duels.DuelsServices;
import com.calvato.duels.duel.DuelRule;
import com.calvato.duels.util.GridLayout;
import com.calvato.duels.util.Items;
import com.calvato.duels.util.Text;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;

/**
 * Rule toggles. Items are laid out dynamically via {@link GridLayout} while the action row
 * stays fixed at {@code BACK_SLOT}/{@code DONE_SLOT}.
 */
public class DuelRulesMenu implements DuelsMenu {

    private static final int SIZE = 45;
    private static final int BACK_SLOT = 36;
    private static final int DONE_SLOT = 40;

    private final DuelsServices services;
    private final Player player;
    private final Runnable onBack;
    private final Consumer<Set<DuelRule>> onDone;
    private final Inventory inventory;
    /**
     * Toggles change only this copy, never the caller's initial set.
     */
    private final Set<DuelRule> rules;
    private final int[] ruleSlots;

    public DuelRulesMenu(DuelsServices services, Player player, Set<DuelRule> initial,
                         Runnable onBack, Consumer<Set<DuelRule>> onDone) {
        this.services = services;
        this.player = player;
        this.onBack = onBack;
        this.onDone = onDone;
        // initial must be an EnumSet or non-empty, because EnumSet.copyOf on an empty plain
        // collection throws IllegalArgumentException.
        this.rules = EnumSet.copyOf(initial);
        // One slot per rule, in declaration order; ruleSlots[i] belongs to DuelRule.values()[i].
        this.ruleSlots = GridLayout.centeredRow(9, DuelRule.values().length);

        this.inventory = services.plugin().getServer().createInventory(this, SIZE,
                services.messages().get("gui.duel-rules-title"));
        render();
    }

    private void render() {
        Items.border(inventory, SIZE, Material.BLACK_STAINED_GLASS_PANE);

        DuelRule[] values = DuelRule.values();
        for (int i = 0; i < values.length; i++) {
            DuelRule rule = values[i];
            // Membership alone decides the icon, the colour and the ON/OFF line.
            boolean on = rules.contains(rule);
            List<Component> lore = List.of(
                    Text.parseItem("<gray>" + rule.getDescription()),
                    Component.empty(),
                    on ? Text.parseItem("<green>ON <gray>- click to disable")
                            : Text.parseItem("<red>OFF <gray>- click to enable"));
            inventory.setItem(ruleSlots[i], Items.of(on ? Material.LIME_DYE : Material.GRAY_DYE,
                    Text.parseItem((on ? "<green><b>" : "<gray><b>") + rule.getLabel() + "</b>"), lore));
        }

        inventory.setItem(BACK_SLOT, Items.back("Back"));
        inventory.setItem(DONE_SLOT, Items.glow(Items.of(Material.LIME_CONCRETE,
                Text.parseItem("<green><b>Done</b>"), List.of())));
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();

        DuelRule[] values = DuelRule.values();
        for (int i = 0; i < values.length; i++) {
            // Rule slots are checked before BACK_SLOT and DONE_SLOT, so a rule slot that matched
            // either of them would toggle the rule instead.
            if (ruleSlots[i] == slot) {
                DuelRule rule = values[i];
                if (rules.contains(rule)) {
                    rules.remove(rule);
                } else {
                    rules.add(rule);
                }
                render();
                return;
            }
        }

        if (slot == BACK_SLOT) {
            onBack.run();
            return;
        }
        if (slot == DONE_SLOT) {
            // Hands over the internal set itself, not a copy.
            onDone.accept(rules);
        }
    }

    public void open() { player.openInventory(inventory); }

    @Override
    public Inventory getInventory() { return inventory; }
}
