// Stand-in for the Paper API (stubs/): an online player.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

/** An online player. Messages, titles and action bars come from the Adventure Audience. */
public interface Player extends HumanEntity, OfflinePlayer, CommandSender {

    void playSound(Location location, Sound sound, float volume, float pitch);

    boolean canSee(Player player);

    void setCompassTarget(Location location);

    void updateInventory();

    boolean isOp();

    void setOp(boolean op);
}
