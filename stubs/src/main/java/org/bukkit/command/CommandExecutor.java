// Stand-in for the Paper API (stubs/): runs a command.
package org.bukkit.command;

/** Runs a command; false shows the usage. */
public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
