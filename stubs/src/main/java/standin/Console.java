// Stand-in host console (stubs/): starts the stand-in server with the plugin from plugin.yml, then does
// one action a line (see host-standin.md) and prints what players are sent.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import io.papermc.paper.event.player.AsyncChatEvent;
import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityShootBowEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/** The console: {@code java -cp <stand-in jar>:<plugin jar> standin.Console [script]}. */
public final class Console {

    private final StandinServer server;
    private final JavaPlugin plugin;
    private boolean stopped;

    /** Starts the server in workDir with Vault, ExcellentEconomy, PlaceholderAPI and the plugin enabled. */
    public Console(File workDir, PrintStream out) {
        server = new StandinServer(workDir, out);
        Bukkit.setServer(server);
        server.startHostPlugins();
        try (InputStream in = Console.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("no plugin.yml on the class path");
            PluginDescriptionFile description;
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                description = new PluginDescriptionFile(reader);
            }
            plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
            server.enable(plugin, description, new File(workDir, "plugins/" + description.getName()));
        } catch (Exception ex) {
            throw new IllegalStateException("Could not load the plugin: " + ex, ex);
        }
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(new File(".").getAbsoluteFile(), System.out);
        try (BufferedReader in = args.length > 0
                ? Files.newBufferedReader(Path.of(args[0]))
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; !console.stopped && (line = in.readLine()) != null; ) console.run(line);
        }
        console.stop();
        System.exit(0);
    }

    public StandinServer server() { return server; }

    public JavaPlugin plugin() { return plugin; }

    /** Every line printed so far. */
    public List<String> output() { return server.output(); }

    /** Disables the plugin; later lines do nothing. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        server.disable(plugin);
        PlaceholderAPI.unregisterAll();
        server.print("* server stopped");
    }

    /** Does one script line; problems with the line itself are printed as "* error: ...". */
    public void run(String line) {
        String raw = line.stripLeading();
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        server.print("> " + line);
        if (stopped) return;
        try {
            act(line.startsWith("tab ") ? raw : line, line.split("\\s+"));
        } catch (RuntimeException ex) {
            server.print("* error: " + ex.getMessage());
        }
    }

    private void act(String line, String[] w) throws RuntimeException {
        if (w[0].endsWith(":")) {
            String name = w[0].substring(0, w[0].length() - 1);
            String text = line.substring(w[0].length()).strip();
            CommandSender sender = name.equalsIgnoreCase("console") ? server.getConsoleSender() : player(name);
            if (text.startsWith("/")) {
                server.dispatchCommand(sender, text.substring(1));
            } else if (sender instanceof StandinPlayer p) {
                // Unlike Paper, which fires player chat events off the main thread, this event is
                // called synchronously on the console's thread, and the chat line is printed only
                // if it is not cancelled.
                AsyncChatEvent chat = new AsyncChatEvent(p, Component.text(text));
                if (!call(chat)) server.print("<" + p.getName() + "> " + StandinServer.plain(chat.message()));
            }
            return;
        }
        switch (w[0].toLowerCase(Locale.ROOT)) {
            case "join" -> server.join(w[1], w.length >= 6 ? location(w, 2) : new Location(server.world("world"), 0, 64, 0));
            case "quit" -> server.quit(player(w[1]));
            case "op" -> player(w[1]).setOp(true);
            case "perm" -> player(w[1]).setPermission(w[2], w.length < 4 || Boolean.parseBoolean(w[3]));
            case "tab" -> server.print("* tab: " + String.join(", ",
                    server.tabComplete(player(w[1]), line.substring(line.indexOf('/') + 1))));
            case "click" -> player(w[1]).click(Integer.parseInt(w[2]), w.length < 4 ? ClickType.LEFT
                    : w[3].equalsIgnoreCase("shift") ? ClickType.SHIFT_LEFT : ClickType.RIGHT);
            case "close" -> player(w[1]).closeInventory();
            case "show" -> show(player(w[1]));
            case "inv" -> inv(player(w[1]));
            case "give" -> give(player(w[1]), material(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1);
            case "tp" -> move(player(w[1]), location(w, 2));
            case "damage" -> damage(player(w[1]), Double.parseDouble(w[2]), w.length > 4 ? player(w[4]) : null,
                    w.length > 5 && w[5].equalsIgnoreCase("arrow"));
            case "eat" -> eat(player(w[1]), material(w[2]));
            case "shoot" -> shoot(player(w[1]));
            case "throw" -> {
                StandinPlayer p = player(w[1]);
                // Unlike Paper, the thrower needs no potion in the inventory and none is taken;
                // only the launch event is fired.
                boolean blocked = call(new ProjectileLaunchEvent(new EntityBase.Potion(p, p.getLocation())));
                server.print("* " + p.getName() + (blocked ? "'s potion throw was cancelled" : " threw a splash potion"));
            }
            case "drop" -> drop(player(w[1]), Integer.parseInt(w[2]));
            case "open" -> player(w[1]).openInventory(server.createInventory(null, InventoryType.CHEST,
                    InventoryType.CHEST.defaultTitle()));
            case "money" -> {
                StandinPlayer p = player(w[1]);
                double amount = Double.parseDouble(w[3]);
                if (w[2].equalsIgnoreCase("vault")) server.vault().set(p.getUniqueId(), amount);
                else server.excellentEconomy().set(w[2], p.getUniqueId(), amount);
            }
            case "papi" -> server.print("* papi: " + PlaceholderAPI.setPlaceholders(
                    Bukkit.getOfflinePlayer(w[1]), line.split("\\s+", 3)[2]));
            case "tick" -> ticks(Integer.parseInt(w[1]), false);
            // Sleeps 50 ms before each tick to keep the server's 20 ticks a second, so "wait 1.5"
            // runs 30 ticks over about 1.5 seconds, while "tick" runs its ticks at once.
            case "wait" -> ticks((int) Math.round(Double.parseDouble(w[1]) * 20), true);
            case "stop" -> stop();
            default -> server.print("* error: unknown action " + w[0]);
        }
    }

    private StandinPlayer player(String name) {
        StandinPlayer p = server.getPlayer(name);
        if (p == null || !p.getName().equalsIgnoreCase(name)) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private Location location(String[] w, int at) {
        return new Location(server.world(w[at]), Double.parseDouble(w[at + 1]), Double.parseDouble(w[at + 2]),
                Double.parseDouble(w[at + 3]));
    }

    private static Material material(String name) {
        Material m = Material.matchMaterial(name);
        if (m == null) throw new IllegalArgumentException("no material " + name);
        return m;
    }

    /** Calls the event; true when it ended up cancelled. */
    private boolean call(Event event) {
        server.getPluginManager().callEvent(event);
        return event instanceof Cancellable c && c.isCancelled();
    }

    private void ticks(int count, boolean realTime) {
        for (int i = 0; i < count; i++) {
            if (realTime) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            server.getScheduler().tick();
        }
    }

    /** An item as "Name [TYPE xN] +glow - lore | lore" ("TYPE xN ..." without a name). */
    static String describe(ItemStack item) {
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        boolean named = meta != null && meta.hasDisplayName();
        StringBuilder s = new StringBuilder(named ? StandinServer.plain(meta.displayName()) + " [" : "");
        s.append(item.getType()).append(item.getAmount() != 1 ? " x" + item.getAmount() : "").append(named ? "]" : "");
        if (meta != null && (meta.hasEnchants() || Boolean.TRUE.equals(meta.getEnchantmentGlintOverride()))) {
            s.append(" +glow");
        }
        if (meta != null && meta.hasLore()) {
            String lore = meta.lore().stream().map(StandinServer::plain).filter(l -> !l.isBlank())
                    .collect(Collectors.joining(" | "));
            if (!lore.isEmpty()) s.append(" - ").append(lore);
        }
        return s.toString();
    }

    private static boolean isFiller(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        return meta != null && meta.hasDisplayName() && StandinServer.plain(meta.displayName()).isBlank();
    }

    private void show(StandinPlayer p) {
        InventoryView view = p.getOpenInventory();
        if (view.getType() == InventoryType.CRAFTING) {
            server.print("* " + p.getName() + " has no inventory open");
            return;
        }
        server.print("* " + p.getName() + " sees: " + StandinServer.plain(view.title()));
        ItemStack[] items = view.getTopInventory().getContents();
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && !isFiller(items[i])) server.print("  " + i + ": " + describe(items[i]));
        }
    }

    private void inv(StandinPlayer p) {
        PlayerInventory inv = p.getInventory();
        server.print("* " + p.getName() + ": health " + fmt(p.getHealth()) + ", food " + p.getFoodLevel()
                + ", at " + p.getLocation());
        ItemStack[] storage = inv.getStorageContents();
        for (int i = 0; i < storage.length; i++) {
            if (storage[i] != null) server.print("  " + i + ": " + describe(storage[i]));
        }
        Map<String, ItemStack> extra = new java.util.LinkedHashMap<>();
        extra.put("helmet", inv.getHelmet());
        extra.put("chestplate", inv.getChestplate());
        extra.put("leggings", inv.getLeggings());
        extra.put("boots", inv.getBoots());
        extra.put("off-hand", inv.getItemInOffHand());
        extra.put("cursor", p.getItemOnCursor());
        extra.forEach((k, v) -> { if (v != null && !v.isEmpty()) server.print("  " + k + ": " + describe(v)); });
    }

    private static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private void give(StandinPlayer p, Material type, int amount) {
        p.getInventory().addItem(new ItemStack(type, amount)).values()
                .forEach(rest -> p.getWorld().dropItemNaturally(p.getLocation(), rest));
        server.print("* " + p.getName() + " got " + amount + " " + type);
    }

    private void move(StandinPlayer p, Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(p, p.getLocation(), to);
        boolean cancelled = call(event);
        Location end = cancelled ? event.getFrom() : event.getTo();
        p.location = end.clone();
        server.print("* " + p.getName() + (end.equals(to) ? " moved to " : " was held at ") + end);
    }

    private void damage(StandinPlayer victim, double amount, StandinPlayer by, boolean arrow) {
        EntityDamageEvent event = by == null ? new EntityDamageEvent(victim, amount)
                : new EntityDamageByEntityEvent(arrow ? new EntityBase.Shot(by, by.getLocation()) : by, victim, amount);
        if (call(event)) {
            server.print("* " + victim.getName() + " was not hurt (cancelled)");
            return;
        }
        double health = victim.getHealth() - event.getFinalDamage();
        if (health > 0) {
            victim.setHealth(health);
            server.print("* " + victim.getName() + " took " + fmt(event.getFinalDamage()) + " damage, health " + fmt(health));
        } else {
            // Unlike Paper, no death or respawn event is fired: health that would drop to zero or
            // below is reset to the maximum health attribute, so 20 health and 25 final damage
            // gives -5 and the player is back at full health.
            victim.setHealth(victim.getAttribute(org.bukkit.attribute.Attribute.MAX_HEALTH).getValue());
            server.print("* " + victim.getName() + " died and respawned");
        }
    }

    private void eat(StandinPlayer p, Material type) {
        ItemStack item = new ItemStack(type);
        if (call(new PlayerItemConsumeEvent(p, item))) {
            server.print("* " + p.getName() + " could not consume " + type);
            return;
        }
        // Unlike Paper, which takes the consumed item from the hand, this removes one item from
        // the first storage slot holding that type, or nothing when no slot does; the event's item
        // is a new one-item stack that is not read again.
        ItemStack[] storage = p.getInventory().getStorageContents();
        for (int i = 0; i < storage.length; i++) {
            if (storage[i] != null && storage[i].getType() == type) {
                storage[i].setAmount(storage[i].getAmount() - 1);
                if (storage[i].getAmount() <= 0) p.getInventory().setItem(i, null);
                break;
            }
        }
        server.print("* " + p.getName() + " consumed " + type);
    }

    private void shoot(StandinPlayer p) {
        // Unlike Paper, the shooter needs no bow or arrow and nothing is taken from the inventory;
        // only the shoot and launch events are fired.
        Projectile arrow = new EntityBase.Shot(p, p.getLocation());
        boolean blocked = call(new EntityShootBowEvent(p))
                || call(new ProjectileLaunchEvent(arrow));
        server.print("* " + p.getName() + (blocked ? "'s shot was cancelled" : " shot an arrow"));
    }

    private void drop(StandinPlayer p, int slot) {
        ItemStack item = p.getInventory().getItem(slot);
        if (item == null) throw new IllegalArgumentException("slot " + slot + " of " + p.getName() + " is empty");
        if (call(new PlayerDropItemEvent(p, new EntityBase.Drop(p.getLocation())))) {
            server.print("* " + p.getName() + "'s drop was cancelled");
            return;
        }
        p.getInventory().setItem(slot, null);
        server.print("* " + p.getName() + " dropped " + describe(item));
    }
}
