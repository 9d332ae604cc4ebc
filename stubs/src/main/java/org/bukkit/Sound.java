// Stand-in for the Paper API (stubs/): sounds as 1.21 has them (an interface of constants).
package org.bukkit;

import java.util.Locale;

/** A sound; the constants are the names the plugin and its config use, and a few common ones. */
public interface Sound extends Keyed {

    Sound BLOCK_ANVIL_LAND = getSound("block.anvil.land");
    Sound BLOCK_CHEST_OPEN = getSound("block.chest.open");
    Sound BLOCK_NOTE_BLOCK_BASS = getSound("block.note_block.bass");
    Sound BLOCK_NOTE_BLOCK_BELL = getSound("block.note_block.bell");
    Sound BLOCK_NOTE_BLOCK_HARP = getSound("block.note_block.harp");
    Sound BLOCK_NOTE_BLOCK_HAT = getSound("block.note_block.hat");
    Sound BLOCK_NOTE_BLOCK_PLING = getSound("block.note_block.pling");
    Sound ENTITY_ENDER_DRAGON_GROWL = getSound("entity.ender_dragon.growl");
    Sound ENTITY_ENDERMAN_TELEPORT = getSound("entity.enderman.teleport");
    Sound ENTITY_EXPERIENCE_ORB_PICKUP = getSound("entity.experience_orb.pickup");
    Sound ENTITY_GENERIC_EXPLODE = getSound("entity.generic.explode");
    Sound ENTITY_ITEM_PICKUP = getSound("entity.item.pickup");
    Sound ENTITY_PLAYER_LEVELUP = getSound("entity.player.levelup");
    Sound ENTITY_VILLAGER_NO = getSound("entity.villager.no");
    Sound ENTITY_VILLAGER_YES = getSound("entity.villager.yes");
    Sound ENTITY_WITHER_SPAWN = getSound("entity.wither.spawn");
    Sound UI_BUTTON_CLICK = getSound("ui.button.click");
    Sound UI_TOAST_CHALLENGE_COMPLETE = getSound("ui.toast.challenge_complete");

    /** The constant's name, e.g. ENTITY_PLAYER_LEVELUP. */
    String name();

    private static Sound getSound(String key) {
        NamespacedKey namespaced = NamespacedKey.minecraft(key);
        String name = key.toUpperCase(Locale.ROOT).replace('.', '_');
        return new Sound() {
            @Override public NamespacedKey getKey() { return namespaced; }
            @Override public String name() { return name; }
            @Override public String toString() { return name; }
        };
    }
}
