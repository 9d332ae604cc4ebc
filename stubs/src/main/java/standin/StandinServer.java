// Stand-in for the Paper API (stubs/): the server: players, worlds, plugins, commands, scheduler and
// the printed output ("[Name] ..." for what a player is sent, "* ..." for what happens).
package standin;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.PluginCommandYamlParser;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

import su.nightexpress.excellenteconomy.api.ExcellentEconomyAPI;

/** The stand-in server. */
public final class StandinServer implements Server {

    private final PrintStream out;
    private final List<String> lines = new ArrayList<>();
    private final File workDir;
    private final Logger logger = Logger.getAnonymousLogger();
    private final Plugins plugins = new Plugins();
    private final Ticks scheduler = new Ticks();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, StandinPlayer> players = new HashMap<>();
    private final Map<UUID, StandinPlayer> online = new LinkedHashMap<>();
    private final File stateFile;
    private final YamlConfiguration state;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Economies.Vault vault = new Economies.Vault();
    private final Economies.Excellent excellent = new Economies.Excellent();
    private final ConsoleCommandSender console = new ConsoleSender();

    public StandinServer(File workDir, PrintStream out) {
        this.workDir = workDir;
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.setLevel(Level.ALL);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                Level level = record.getLevel();
                String prefix = level == Level.SEVERE ? "ERROR " : level == Level.WARNING ? "WARN " : "";
                print(prefix + new SimpleFormatter().formatMessage(record));
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    print(trace.toString().stripTrailing());
                }
            }

            @Override public void flush() {}
            @Override public void close() {}
        });
        stateFile = new File(workDir, "standin-server.yml");
        state = YamlConfiguration.loadConfiguration(stateFile);
        List<String> kept = state.getStringList("worlds");
        for (String name : List.of("world", "world_nether", "world_the_end")) world(name);
        kept.forEach(this::world);
    }

    /** Prints a line (or several) and keeps it for {@link #output()}. */
    public synchronized void print(String text) {
        for (String line : text.split("\n", -1)) {
            lines.add(line);
            out.println(line);
        }
    }

    public synchronized List<String> output() {
        return new ArrayList<>(lines);
    }

    static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** The plugins that sit beside the plugin: Vault, ExcellentEconomy and PlaceholderAPI, enabled. */
    void startHostPlugins() {
        for (String name : List.of("Vault", "ExcellentEconomy", "PlaceholderAPI")) {
            JavaPlugin host = new JavaPlugin() { };
            host.init(this, new PluginDescriptionFile(name, "1.0.0", "standin"), new File(workDir, "plugins/" + name));
            plugins.add(host);
            host.setEnabled(true);
        }
        plugins.register(Economy.class, vault, plugins.getPlugin("Vault"), ServicePriority.Normal);
        plugins.register(ExcellentEconomyAPI.class, excellent, plugins.getPlugin("ExcellentEconomy"), ServicePriority.Normal);
    }

    /** Sets up, registers and enables the plugin; an error while enabling disables it again. */
    void enable(JavaPlugin plugin, PluginDescriptionFile description, File dataFolder) {
        plugin.init(this, description, dataFolder);
        plugins.add(plugin);
        for (Command command : PluginCommandYamlParser.parse(plugin)) {
            commands.put(command.getName().toLowerCase(Locale.ROOT), (PluginCommand) command);
            command.getAliases().forEach(a -> commands.put(a.toLowerCase(Locale.ROOT), (PluginCommand) command));
        }
        plugin.getLogger().info("Enabling " + description.getName() + " v" + description.getVersion());
        try {
            plugin.setEnabled(true);
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Error occurred while enabling " + description.getName(), ex);
            disable(plugin);
        }
    }

    void disable(JavaPlugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin.getName());
        try {
            plugin.setEnabled(false);
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), ex);
        }
        // Only the plugin's tasks are cancelled; its listeners and service providers stay
        // registered, unlike Bukkit, which removes both on disable (callEvent still skips handlers
        // of disabled plugins).
        scheduler.cancelTasks(plugin);
    }

    Ticks ticks() { return scheduler; }
    public Economies.Vault vault() { return vault; }
    public Economies.Excellent excellentEconomy() { return excellent; }

    /** Whether a permission nobody set is granted: plugin.yml's default for it, else only to ops. */
    boolean defaultPermission(String node, boolean op) {
        for (Plugin plugin : plugins.all()) {
            Map<String, Object> perm = plugin.getDescription().getPermissions().get(node);
            if (perm != null && perm.get("default") != null) {
                return switch (String.valueOf(perm.get("default")).toLowerCase(Locale.ROOT)) {
                    case "true" -> true;
                    case "false" -> false;
                    case "not op", "!op", "notop" -> !op;
                    default -> op;
                };
            }
        }
        return op;
    }

    /** Keeps the worlds and the players' names for the next start, as a server's files would. */
    private void saveState() {
        state.set("worlds", List.copyOf(worlds.keySet()));
        try {
            state.save(stateFile);
        } catch (IOException ex) {
            logger.warning("Could not save " + stateFile + ": " + ex.getMessage());
        }
    }

    /** The world of this name, made (and kept for the next start) if needed. */
    public World world(String name) {
        World known = worlds.get(name);
        if (known != null) return known;
        World world = new World() {
            @Override public String getName() { return name; }

            // The returned item sits at the exact location and is added to no world, unlike
            // Bukkit, which spawns it in the world with a small random offset.
            @Override
            public Item dropItemNaturally(Location location, ItemStack item) {
                print("* dropped at " + location + ": " + Console.describe(item));
                return new EntityBase.Drop(location);
            }

            @Override public String toString() { return "World{" + name + "}"; }
        };
        worlds.put(name, world);
        saveState();
        return world;
    }

    static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A player joins (the same object as before if they played already). */
    public StandinPlayer join(String name, Location at) {
        UUID uuid = offlineUuid(name);
        if (online.containsKey(uuid)) throw new IllegalArgumentException(name + " is online already");
        StandinPlayer player = players.computeIfAbsent(uuid, id -> new StandinPlayer(this, name, id, at));
        player.location = at.clone();
        online.put(uuid, player);
        state.set("players." + uuid, name);
        saveState();
        print("* " + name + " joined");
        plugins.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** The player leaves: the open inventory closes, the quit event, then they are offline. */
    public void quit(StandinPlayer player) {
        player.closeInventory();
        print("* " + player.getName() + " left");
        plugins.callEvent(new PlayerQuitEvent(player));
        online.remove(player.getUniqueId());
    }

    /** Runs a command line (without the slash) as the sender. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" +");
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable ex) {
            logger.log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "' in "
                    + command.getPlugin().getName(), ex);
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command",
                    NamedTextColor.RED));
        }
        return true;
    }

    /** The completions of the last word of a partly typed command line (without the slash); a line
     *  ending in a space, or the command alone, completes an empty word. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = (commandLine.contains(" ") ? commandLine : commandLine + " ").split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (command == null) return List.of();
        return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    @Override public Logger getLogger() { return logger; }
    @Override public Plugins getPluginManager() { return plugins; }
    @Override public Ticks getScheduler() { return scheduler; }
    @Override public Plugins getServicesManager() { return plugins; }
    @Override public Collection<StandinPlayer> getOnlinePlayers() { return List.copyOf(online.values()); }
    @Override public StandinPlayer getPlayer(UUID id) { return online.get(id); }
    @Override public World getWorld(String name) { return worlds.get(name); }
    @Override public ConsoleCommandSender getConsoleSender() { return console; }
    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    @Override
    public StandinPlayer getPlayer(String name) {
        StandinPlayer found = null;
        for (StandinPlayer p : online.values()) {
            if (p.getName().equalsIgnoreCase(name)) return p;
            if (p.getName().toLowerCase(Locale.ROOT).startsWith(name.toLowerCase(Locale.ROOT))
                    && (found == null || p.getName().length() < found.getName().length())) found = p;
        }
        return found;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        ConfigurationSection known = state.getConfigurationSection("players");
        for (String key : known == null ? List.<String>of() : known.getKeys(false)) {
            if (name.equalsIgnoreCase(known.getString(key))) return getOfflinePlayer(UUID.fromString(key));
        }
        return getOfflinePlayer(offlineUuid(name));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = online.get(id);
        if (player != null) return player;
        String name = state.getString("players." + id);
        return new OfflinePlayer() {
            @Override public String getName() { return name; }
            @Override public UUID getUniqueId() { return id; }
            @Override public boolean isOnline() { return online.containsKey(id); }
        };
    }

    @Override
    public int broadcast(Component message) {
        // Every online player gets the message here, unlike Bukkit, which sends it only to those
        // holding the user broadcast permission; the count returned is of all online players.
        online.values().forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return online.size();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9, between 9 and 54 slots.");
        }
        return new StandinInventory(owner, InventoryType.CHEST, size, title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type, Component title) {
        return new StandinInventory(owner, type, type.getDefaultSize(), title);
    }

    /** The console: every permission; what it is sent is printed as "[CONSOLE] ...". */
    private final class ConsoleSender implements ConsoleCommandSender {
        @Override public void sendMessage(String message) { print("[CONSOLE] " + message); }
        @Override public void sendMessage(Component message) { print("[CONSOLE] " + plain(message)); }
        @Override public String getName() { return "CONSOLE"; }
        /**
         * Every node is granted here, unlike Bukkit's console, which as an op is still denied a
         * permission whose default is false.
         */
        @Override public boolean hasPermission(String permission) { return true; }
    }
}
