// Stand-in for the Paper API (stubs/): who runs a command.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

/** A player or the console. */
public interface CommandSender extends Audience {

    void sendMessage(String message);

    String getName();

    boolean hasPermission(String permission);
}
