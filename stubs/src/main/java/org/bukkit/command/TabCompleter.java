// Stand-in for the Paper API (stubs/): completes a command's arguments.
package org.bukkit.command;

import java.util.List;

/** Tab completions of a command. */
public interface TabCompleter {

    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
