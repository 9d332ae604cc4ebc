// Stand-in for the Paper API (stubs/): makes a plugin's commands from its plugin.yml.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

/** Reads the commands section of plugin.yml. */
public final class PluginCommandYamlParser {

    private PluginCommandYamlParser() {}

    public static List<Command> parse(Plugin plugin) {
        List<Command> commands = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : plugin.getDescription().getCommands().entrySet()) {
            PluginCommand command = new PluginCommand(e.getKey(), plugin);
            // Only aliases, usage and permission are read; Bukkit's parser also sets the
            // description and permission message.
            Map<String, Object> info = e.getValue() == null ? Map.of() : e.getValue();
            Object aliases = info.get("aliases");
            if (aliases instanceof List<?> list) command.setAliases(list.stream().map(String::valueOf).toList());
            else if (aliases != null) command.setAliases(List.of(aliases.toString()));
            if (info.get("usage") != null) command.setUsage(info.get("usage").toString());
            if (info.get("permission") != null) command.setPermission(info.get("permission").toString());
            commands.add(command);
        }
        return commands;
    }
}
