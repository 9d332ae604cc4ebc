// Stand-in for the Paper API (stubs/): the server console as a sender.
package org.bukkit.command;

/** The console. */
public interface ConsoleCommandSender extends CommandSender {
}
