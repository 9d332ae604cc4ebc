// Stand-in for the Paper API (stubs/): what plugin.yml says.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** Name, version, main class, authors, commands and permissions from plugin.yml. */
public final class PluginDescriptionFile {

    private final Map<String, Object> map;

    public PluginDescriptionFile(Reader reader) {
        Object data = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader);
        this.map = data instanceof Map<?, ?> m ? new LinkedHashMap<>(castMap(m)) : new LinkedHashMap<>();
    }

    public PluginDescriptionFile(String name, String version, String mainClass) {
        this.map = new LinkedHashMap<>(Map.of("name", name, "version", version, "main", mainClass));
    }

    /**
     * Unlike Bukkit, which throws InvalidDescriptionException when name, version or main is
     * missing, this stub checks nothing, so a missing name or main gives the text "null" and a
     * missing version gives "".
     */
    public String getName() { return String.valueOf(map.get("name")); }
    public String getVersion() { return String.valueOf(map.getOrDefault("version", "")); }
    public String getMain() { return String.valueOf(map.get("main")); }

    /** "authors", with "author" first when given. */
    public List<String> getAuthors() {
        List<String> authors = new java.util.ArrayList<>();
        if (map.get("author") != null) authors.add(map.get("author").toString());
        if (map.get("authors") instanceof List<?> list) list.forEach(a -> authors.add(String.valueOf(a)));
        return authors;
    }

    public Map<String, Map<String, Object>> getCommands() { return section("commands"); }

    /** Permission nodes and their settings (such as "default"). */
    public Map<String, Map<String, Object>> getPermissions() { return section("permissions"); }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> section(String key) {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        if (map.get(key) instanceof Map<?, ?> m) {
            m.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map<?, ?> inner ? castMap(inner) : null));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Map<?, ?> m) {
        return (Map<String, Object>) m;
    }
}
