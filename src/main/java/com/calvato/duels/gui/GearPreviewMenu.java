/*
 * Shows one duelist a six-row review of a pending match built from a DuelRequest: both stake
 * panes, the opponent's gear in OWN_ITEMS mode, a details card and Ready/Cancel buttons. render
 * runs only from the constructor, so the view is a snapshot of the opponent's inventory and the
 * request at the moment the menu is built; open just shows that inventory again. Clicks on Ready
 * or Cancel forward the request id and the viewer's UUID to the duel service; all other slots are
 * ignored here.
 */
package com.calvato.duels.gui;

import com.calvato.duels.DuelsServices;
import com.calvato.duels.duel.DuelMode;
import com.calvato.duels.duel.DuelRequest;
import com.calvato.duels.duel.DuelRule;
import com.calvato.duels.util.Items;
import com.calvato.duels.util.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Gear review shown to a duelist before the fight. OWN_ITEMS matches show a
 * copy of the opponent's inventory and armor; staked items of both sides are
 * shown in two separate panes. Both duelists get the same Ready/Cancel
 * buttons.
 */
public class GearPreviewMenu implements DuelsMenu {

    /**
     * Armor occupies slots 37 to 40 and the offhand slot 42 in the fifth row; Ready, Info and
     * Cancel are spaced along the bottom row.
     */
    private static final int SIZE = 54;
    private static final int HELMET_SLOT = 37;
    private static final int CHEST_SLOT = 38;
    private static final int LEGS_SLOT = 39;
    private static final int BOOTS_SLOT = 40;
    private static final int OFFHAND_SLOT = 42;
    private static final int READY_SLOT = 47;
    private static final int INFO_SLOT = 49;
    private static final int CANCEL_SLOT = 51;

    // Labels above the two staked-item panes.
    private static final int YOUR_LABEL_SLOT = 2;
    private static final int THEIR_LABEL_SLOT = 6;

    // Staked-item panes: the viewer's stake on the left, the opponent's on the right.
    private static final int[] YOUR_STAKE_SLOTS = {9, 10, 11, 12, 18, 19, 20, 21, 27, 28, 29, 30};
    private static final int[] THEIR_STAKE_SLOTS = {14, 15, 16, 17, 23, 24, 25, 26, 32, 33, 34, 35};

    private final DuelsServices services;
    private final Player viewer;
    private final Player opponent;
    private final DuelRequest request;
    private final Inventory inventory;

    public GearPreviewMenu(DuelsServices services, Player viewer, Player opponent, DuelRequest request) {
        this.services = services;
        this.viewer = viewer;
        this.opponent = opponent;
        this.request = request;
        this.inventory = services.plugin().getServer()
                .createInventory(this, SIZE, services.messages().get("gui.gear-preview-title",
                        Map.of("opponent", opponent.getName())));
        render();
    }

    private void render() {
        Items.border(inventory, SIZE, Material.BLACK_STAINED_GLASS_PANE);

        // The viewer's side is decided by comparing UUIDs with the challenger; any other viewer is
        // shown the target's side as "Your Stake".
        boolean viewerIsChallenger = viewer.getUniqueId().equals(request.getChallenger());
        List<ItemStack> yourStake = viewerIsChallenger
                ? request.getChallengerStakedItems() : request.getTargetStakedItems();
        List<ItemStack> theirStake = viewerIsChallenger
                ? request.getTargetStakedItems() : request.getChallengerStakedItems();
        boolean hasStakes = !yourStake.isEmpty() || !theirStake.isEmpty();
        // Two labelled stake columns: the viewer's in lime, the opponent's in red.
        if (hasStakes) {
            inventory.setItem(YOUR_LABEL_SLOT, Items.of(Material.LIME_STAINED_GLASS_PANE,
                    Text.parseItem("<green><b>Your Stake</b>"),
                    List.of(Text.parseItem("<gray>" + yourStake.size() + " item(s) - already out of your inventory."))));
            inventory.setItem(THEIR_LABEL_SLOT, Items.of(Material.RED_STAINED_GLASS_PANE,
                    Text.parseItem("<red><b>" + opponent.getName() + "'s Stake</b>"),
                    List.of(Text.parseItem("<gray>" + theirStake.size() + " item(s)."))));
            // Both loops stop at the shorter of the stake list and the pane, and each stack is
            // cloned, so the displayed items are not the request's own stacks.
            for (int i = 0; i < yourStake.size() && i < YOUR_STAKE_SLOTS.length; i++) {
                inventory.setItem(YOUR_STAKE_SLOTS[i], yourStake.get(i).clone());
            }
            for (int i = 0; i < theirStake.size() && i < THEIR_STAKE_SLOTS.length; i++) {
                inventory.setItem(THEIR_STAKE_SLOTS[i], theirStake.get(i).clone());
            }
        }
        if (request.getMode() == DuelMode.OWN_ITEMS) {
            PlayerInventory inv = opponent.getInventory();
            // Copy the opponent's storage into slots 0-35, unless the stake panes
            // already occupy that area.
            if (!hasStakes) {
                ItemStack[] contents = inv.getStorageContents();
                for (int i = 0; i < contents.length && i < 36; i++) {
                    ItemStack item = contents[i];
                    inventory.setItem(i, item == null ? null : item.clone());
                }
            }
            setArmorSlot(HELMET_SLOT, inv.getHelmet());
            setArmorSlot(CHEST_SLOT, inv.getChestplate());
            setArmorSlot(LEGS_SLOT, inv.getLeggings());
            setArmorSlot(BOOTS_SLOT, inv.getBoots());
            setArmorSlot(OFFHAND_SLOT, inv.getItemInOffHand());
        }

        List<Component> infoLore = new ArrayList<>();
        // There are three cases: own items with no stakes, any stakes (in either mode), and
        // otherwise the shared-kit text.
        if (request.getMode() == DuelMode.OWN_ITEMS && !hasStakes) {
            infoLore.add(Text.parseItem("<gray>This is exactly what <white>" + opponent.getName() + "<gray> is"));
            infoLore.add(Text.parseItem("<gray>currently carrying - they can see yours too."));
        } else if (hasStakes) {
            infoLore.add(Text.parseItem("<gray>Review both stakes above - the winner"));
            infoLore.add(Text.parseItem("<gray>takes every item staked by both sides."));
        } else {
            infoLore.add(Text.parseItem("<gray>Both loadouts are the same shared kit."));
        }
        infoLore.add(Component.empty());
        // The stake shows as an amount only when it is positive and a currency is set; any other
        // combination reads as friendly.
        infoLore.add(Text.parseItem("<gray>Stake: <yellow>" + (request.getStakeAmount() > 0
                && request.getStakeCurrency() != null
                ? request.getStakeCurrency().format(request.getStakeAmount()) + " each" : "Nothing (friendly)")));
        infoLore.add(Text.parseItem("<gray>Arena: <white>" + (request.isArenaRequested() ? "Yes" : "No")));
        if (!request.getRules().isEmpty()) {
            infoLore.add(Component.empty());
            infoLore.add(Text.parseItem("<gray>Rules:"));
            for (DuelRule rule : request.getRules()) {
                infoLore.add(Text.parseItem("<yellow>- " + rule.getLabel()));
            }
        }
        inventory.setItem(INFO_SLOT, Items.of(Material.PAPER,
                Text.parseItem("<yellow><b>Duel Details</b>"), infoLore));

        inventory.setItem(READY_SLOT, Items.glow(Items.of(Material.LIME_CONCRETE,
                Text.parseItem("<green><b>I'm Ready!</b>"),
                List.of(Text.parseItem("<gray>Both sides must be ready before the fight starts.")))));

        inventory.setItem(CANCEL_SLOT, Items.of(Material.RED_CONCRETE,
                Text.parseItem("<red><b>Cancel Duel</b>"),
                List.of(Text.parseItem("<gray>Any items either of you staked are returned."))));
    }

    private void setArmorSlot(int slot, ItemStack item) {
        // Empty or air pieces are skipped, so the slot keeps whatever render had already placed
        // there.
        if (item == null || item.getType() == Material.AIR) return;
        inventory.setItem(slot, item.clone());
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        int slot = event.getRawSlot();
        if (slot == READY_SLOT) {
            services.duels().confirmGearReady(request.getId(), viewer.getUniqueId());
        } else if (slot == CANCEL_SLOT) {
            services.duels().cancelGearReview(request.getId(), viewer.getUniqueId());
        }
    }

    /**
     * open does not call render, so changes to the opponent's inventory after construction are not
     * reflected.
     */
    public void open() {
        viewer.openInventory(inventory);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
