/*
 * Routes every /duel call: reload is handled first so the console can run it, every other branch
 * needs a player with duels.use, and the first argument picks a handler or, when it matches no
 * subcommand, is read as a target player's name. Handlers check their input and then hand off to a
 * menu or to the request, duel, arena, kit and stats services reached through the shared
 * DuelsServices holder. Admin branches check duels.admin themselves. Tab completion follows the
 * same word list, offering subcommands, online names, arena and kitadmin actions, leaderboard
 * categories or currency ids depending on position.
 */
package com.calvato.duels.command;

import com.calvato.duels.DuelsServices;
import com.calvato.duels.arena.Arena;
import com.calvato.duels.duel.DuelRequest;
import com.calvato.duels.economy.Currency;
import com.calvato.duels.gui.ArenaAdminMenu;
import com.calvato.duels.gui.DuelSetupMenu;
import com.calvato.duels.gui.HubMenu;
import com.calvato.duels.gui.KitEditorMenu;
import com.calvato.duels.gui.LeaderboardMenu;
import com.calvato.duels.gui.OpenChallengeBoardMenu;
import com.calvato.duels.gui.OpenFightsMenu;
import com.calvato.duels.gui.PlayerKitsMenu;
import com.calvato.duels.kit.Kit;
import com.calvato.duels.kit.KitManager;
import com.calvato.duels.stats.PlayerStats;
import com.calvato.duels.stats.StatType;
import com.calvato.duels.util.Text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * The single {@code /duel} entry point. Rather than making players type a
 * kit/currency/wager up front, the base commands open menus where all that
 * gets picked.
 *
 * <pre>
 * /duel                       -> open the hub menu
 * /duel &lt;player&gt;              -> challenge-setup menu for that player
 * /duel &lt;player&gt; &lt;currency&gt; &lt;amount&gt; -> setup menu, wager prefilled
 * /duel accept [player]       -> accept (that player's request, else the most recent)
 * /duel deny [player]         -> deny it
 * /duel forfeit               -> give up your current duel
 * /duel kits                  -> manage saved kits
 * /duel fights                -> open fights board
 * /duel challenges            -> open challenges board
 * /duel arena ...             -> arena admin (needs duels.admin)
 * /duel kitadmin ...          -> global kit admin (needs duels.admin)
 * /duel stats [player]        -> view stats
 * /duel top [wins|kills|streak] -> three-category leaderboard
 * /duel reload                -> reload config
 * </pre>
 */
public class DuelsCommand implements CommandExecutor, TabCompleter {

    /**
     * The only field; every handler reaches messages, menus and managers through it, so the
     * command holds no state between calls.
     */
    private final DuelsServices services;

    public DuelsCommand(DuelsServices services) {
        this.services = services;
    }

    /**
     * Returns true on every path, so Bukkit never falls back to printing the command's usage text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console-safe subcommands first.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            // reload is matched before the Player check so the console can use it; it still
            // requires duels.admin.
            if (!sender.hasPermission("duels.admin")) {
                sender.sendMessage(services.messages().get("no-permission"));
                return true;
            }
            // The success message is sent only after reloadAll returns without throwing.
            services.plugin().reloadAll();
            sender.sendMessage(services.messages().get("reload-success"));
            return true;
        }

        // The pattern binding gives typed access to the player; console and command blocks stop
        // here with player-only.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(services.messages().get("player-only"));
            return true;
        }
        // duels.use gates every remaining branch, admin ones included, which then also need
        // duels.admin.
        if (!player.hasPermission("duels.use")) {
            player.sendMessage(services.messages().get("no-permission"));
            return true;
        }

        if (args.length == 0) {
            new HubMenu(services, player).open();
            return true;
        }

        // Lower-cased with Locale.ROOT so matching doesn't depend on the server's default locale.
        String sub = args[0].toLowerCase(Locale.ROOT);
        // rest drops the subcommand word so handlers read their own arguments from index 0; for
        // /duel accept Steve, rest is [Steve].
        String[] rest = Arrays.copyOfRange(args, 1, args.length);

        // Aliases share a case. A first word equal to a subcommand is always routed there, even if
        // an online player has that name; reload never reaches this point because it returned
        // above.
        switch (sub) {
            case "accept" -> handleAccept(player, rest);
            case "deny", "decline" -> handleDeny(player, rest);
            case "forfeit", "concede" -> services.duels().forfeit(player);
            case "kits" -> new PlayerKitsMenu(services, player).open();
            case "fights", "board" -> new OpenFightsMenu(services, player).open();
            case "challenges" -> new OpenChallengeBoardMenu(services, player).open();
            case "arena" -> handleArena(player, rest);
            case "kitadmin" -> handleKitAdmin(player, rest);
            case "stats" -> handleStats(player, rest);
            case "top", "leaderboard" -> handleTop(player, rest);
            case "help" -> sendHelp(player);
            // default gets the full args, not rest, because args[0] is the target's name.
            default -> handleChallenge(player, args);
        }
        return true;
    }

    // ------------------------------------------------------------------
    // Challenging / request handling
    // ------------------------------------------------------------------

    private void handleChallenge(Player player, String[] args) {
        // Bukkit.getPlayer only resolves online players; a target the sender can't see gets the
        // same target-offline reply as one who is absent.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null || !player.canSee(target)) {
            player.sendMessage(services.messages().get("target-offline"));
            return;
        }
        // Compared by UUID, so a self-challenge is caught however the name was typed.
        if (target.getUniqueId().equals(player.getUniqueId())) {
            player.sendMessage(services.messages().get("cannot-duel-self"));
            return;
        }
        // A target already fighting is refused before any menu opens.
        if (services.duels().isDuelist(target.getUniqueId())) {
            player.sendMessage(services.messages().get("target-busy"));
            return;
        }

        // Optional one-step form with a wager baked in; anything else
        // (including plain "/duel <player>") goes through the setup menu.
        if (args.length >= 3) {
            // Only with three or more args is the wager form used; anything past the third is
            // ignored, and two args such as /duel Steve coins fall to the plain menu, dropping the
            // currency.
            Optional<Currency> currency = services.currencies().get(args[1]);
            if (currency.isEmpty()) {
                player.sendMessage(services.messages().get("unknown-currency"));
                return;
            }
            // parseAmount has already messaged the player on a bad number, so null just ends here;
            // any string Double.parseDouble accepts, such as '2.5' or '1e3', is passed on
            // unchanged.
            Double amount = parseAmount(player, args[2]);
            if (amount == null) {
                return;
            }
            new DuelSetupMenu(services, player, target, currency.get(), amount).open();
        } else {
            new DuelSetupMenu(services, player, target).open();
        }
    }

    /**
     * Accepting takes the request off the pending list and then asks the duel service to start it.
     */
    private void handleAccept(Player player, String[] args) {
        Optional<DuelRequest> request = resolveIncoming(player, args);
        if (request.isEmpty()) {
            player.sendMessage(services.messages().get("no-pending-request"));
            return;
        }
        // Removing first means a repeated /duel accept finds no pending request instead of
        // starting the same one again.
        services.requests().remove(request.get().getId());
        services.duels().requestStart(request.get());
    }

    private void handleDeny(Player player, String[] args) {
        Optional<DuelRequest> request = resolveIncoming(player, args);
        if (request.isEmpty()) {
            player.sendMessage(services.messages().get("no-pending-request"));
            return;
        }
        // Denial uses removeAndReturnItems where accept uses remove; the denier is answered first,
        // then the challenger.
        services.requests().removeAndReturnItems(request.get().getId());
        player.sendMessage(services.messages().get("request-denied-self"));
        // The challenger is looked up by UUID from the request; if offline they get no notice.
        Player requester = Bukkit.getPlayer(request.get().getChallenger());
        if (requester != null) {
            requester.sendMessage(services.messages().get("request-denied",
                    Map.of("target", player.getName())));
        }
    }

    /**
     * Tries the named challenger first, then falls back to the latest incoming request; so /duel
     * accept Typo, or a name whose player sent nothing, still accepts the most recent request.
     */
    private Optional<DuelRequest> resolveIncoming(Player player, String[] args) {
        if (args.length >= 1) {
            Player challenger = Bukkit.getPlayer(args[0]);
            if (challenger != null) {
                Optional<DuelRequest> exact = services.requests()
                        .findIncoming(player.getUniqueId(), challenger.getUniqueId());
                if (exact.isPresent()) {
                    return exact;
                }
            }
        }
        // Also the path for a bare /duel accept with no name.
        return services.requests().mostRecentIncoming(player.getUniqueId());
    }

    // ------------------------------------------------------------------
    // Admin: arenas and kits
    // ------------------------------------------------------------------

    private void handleArena(Player player, String[] args) {
        // Arena management is admin-only even though the caller already passed duels.use.
        if (!player.hasPermission("duels.admin")) {
            player.sendMessage(services.messages().get("no-permission"));
            return;
        }
        // No action and list both open the same admin menu.
        if (args.length == 0) {
            new ArenaAdminMenu(services, player).open();
            return;
        }

        String action = args[0].toLowerCase(Locale.ROOT);
        if (action.equals("list")) {
            new ArenaAdminMenu(services, player).open();
            return;
        }

        // Every other action needs a name; the usage line echoes the action as typed, lower-cased.
        if (args.length < 2) {
            player.sendMessage(Text.parse("<red>Usage: /duel arena " + action + " <name>"));
            return;
        }
        // The name is used exactly as typed, and any arguments after it are ignored.
        String name = args[1];

        switch (action) {
            case "create" -> {
                // The duplicate check runs first so create is only called for a name get can't
                // find.
                if (services.arenas().get(name).isPresent()) {
                    player.sendMessage(Text.parse("<red>An arena named '" + name + "' already exists."));
                    return;
                }
                // A new arena has only a name; the reply tells the admin to set both spawn
                // positions with the following commands.
                services.arenas().create(name);
                player.sendMessage(Text.parse("<green>Arena '" + name + "' created. Now stand at each "
                        + "fighter's spawn and run /duel arena setpos1 " + name + " and setpos2 "
                        + name + "."));
            }
            // Each setter uses the admin's location at the time of the command and saves at once,
            // so no separate save step is needed.
            case "setpos1" -> withArena(player, name, arena -> {
                arena.setPos1(player.getLocation());
                services.arenas().save(arena);
                player.sendMessage(Text.parse("<green>Pos 1 for '" + name + "' set to your location."));
            });
            case "setpos2" -> withArena(player, name, arena -> {
                arena.setPos2(player.getLocation());
                services.arenas().save(arena);
                player.sendMessage(Text.parse("<green>Pos 2 for '" + name + "' set to your location."));
            });
            // The spectator point is set and saved the same way as the two spawns.
            case "setspectator" -> withArena(player, name, arena -> {
                arena.setSpectatorPoint(player.getLocation());
                services.arenas().save(arena);
                player.sendMessage(Text.parse("<green>Spectator point for '" + name + "' set to your location."));
            });
            case "delete" -> {
                // delete reports its own outcome through the boolean, so this branch skips
                // withArena's lookup.
                boolean removed = services.arenas().delete(name);
                player.sendMessage(removed
                        ? Text.parse("<green>Arena '" + name + "' deleted.")
                        : Text.parse("<red>No arena named '" + name + "'."));
            }
            case "toggle" -> withArena(player, name, arena -> {
                // The flag is flipped and saved, and the message reads it afterwards, so it
                // reports the new state.
                arena.setEnabled(!arena.isEnabled());
                services.arenas().save(arena);
                player.sendMessage(Text.parse("<green>Arena '" + name + "' is now "
                        + (arena.isEnabled() ? "enabled." : "disabled.")));
            });
            // Also reached by list, which returned earlier, so it never shows for that word.
            default -> player.sendMessage(Text.parse("<red>Unknown arena subcommand. "
                    + "Try create, setpos1, setpos2, setspectator, delete, toggle, list."));
        }
    }

    /**
     * Shared lookup for branches that change an existing arena: on a miss the admin is told to
     * create it and action never runs.
     */
    private void withArena(Player player, String name, Consumer<Arena> action) {
        Optional<Arena> arena = services.arenas().get(name);
        if (arena.isEmpty()) {
            player.sendMessage(Text.parse("<red>No arena named '" + name
                    + "'. Create it first with /duel arena create " + name));
            return;
        }
        action.accept(arena.get());
    }

    /**
     * Admin kits are keyed by an id derived from the typed name, while messages show the name as
     * typed.
     */
    private void handleKitAdmin(Player player, String[] args) {
        if (!player.hasPermission("duels.admin")) {
            player.sendMessage(services.messages().get("no-permission"));
            return;
        }
        // At least an action is needed; list is the only one that takes no name.
        if (args.length < 1) {
            player.sendMessage(Text.parse("<red>Usage: /duel kitadmin <create|edit|delete|list> [name]"));
            return;
        }

        String action = args[0].toLowerCase(Locale.ROOT);
        // Prints each admin kit's display name; with no admin kits nothing is sent at all.
        if (action.equals("list")) {
            services.kits().getAdminKits().forEach(kit ->
                    player.sendMessage(Text.parse("<gray>- <yellow>" + kit.getDisplayName())));
            return;
        }
        if (args.length < 2) {
            player.sendMessage(Text.parse("<red>Usage: /duel kitadmin " + action + " <name>"));
            return;
        }
        String name = args[1];
        // Lower-cases the name and turns every character outside a-z, 0-9, underscore and hyphen
        // into a hyphen; 'Iron Sword!' becomes 'iron-sword-', and 'A B' and 'a.b' both become
        // 'a-b'.
        String id = name.toLowerCase().replaceAll("[^a-z0-9_-]", "-");

        switch (action) {
            case "create" -> {
                // The check uses the derived id, so 'Iron Sword' is refused when 'iron-sword'
                // already exists.
                if (services.kits().getAdminKit(id).isPresent()) {
                    player.sendMessage(Text.parse("<red>An admin kit named '" + name
                            + "' already exists. Use 'edit' instead."));
                    return;
                }
                // The editor gets true for this new kit and false for an existing one in edit;
                // both pass an empty callback.
                Kit kit = KitManager.blank(id, name, null);
                new KitEditorMenu(services, player, kit, true, () -> { }).open();
            }
            case "edit" -> {
                Optional<Kit> kit = services.kits().getAdminKit(id);
                if (kit.isEmpty()) {
                    player.sendMessage(Text.parse("<red>No admin kit named '" + name + "'."));
                    return;
                }
                new KitEditorMenu(services, player, kit.get(), false, () -> { }).open();
            }
            case "delete" -> {
                // delete works on the derived id, and its boolean picks the reply.
                boolean removed = services.kits().deleteAdminKit(id);
                player.sendMessage(removed
                        ? Text.parse("<green>Admin kit '" + name + "' deleted.")
                        : Text.parse("<red>No admin kit named '" + name + "'."));
            }
            default -> player.sendMessage(Text.parse("<red>Unknown kitadmin subcommand. "
                    + "Try create, edit, delete, list."));
        }
    }

    private void handleStats(Player player, String[] args) {
        // With no argument the caller's own stats are shown; a Player is also an OfflinePlayer, so
        // both cases share one variable.
        OfflinePlayer target = args.length >= 1
                ? Bukkit.getOfflinePlayer(args[0])
                : player;
        // getOfflinePlayer by name always returns an object, and a null name is taken to mean the
        // player never joined; the caller skips this check.
        if (args.length >= 1 && target.getName() == null) {
            player.sendMessage(Text.parse("<red>That player has never played here."));
            return;
        }
        // The name is passed along with the UUID, and the card's title uses stats.lastKnownName.
        PlayerStats stats = services.stats().get(target.getUniqueId(), target.getName());
        player.sendMessage(Text.parse("<yellow>============="));
        player.sendMessage(Text.parse("<gold>" + stats.lastKnownName() + "'s Stats"));
        player.sendMessage(Text.parse("<yellow>Wins: <white>" + stats.wins()));
        player.sendMessage(Text.parse("<yellow>Losses: <white>" + stats.losses()));
        player.sendMessage(Text.parse("<yellow>Kills: <white>" + stats.kills()));
        player.sendMessage(Text.parse("<yellow>Deaths: <white>" + stats.deaths()));
        // winRate is printed with one decimal and a literal percent sign, e.g. 66.666 shows as
        // 66.7%.
        player.sendMessage(Text.parse("<yellow>Win Rate: <white>"
                + String.format("%.1f", stats.winRate()) + "%"));
        player.sendMessage(Text.parse("<yellow>Current Streak: <white>" + stats.streak()
                + " <gray>(best: <white>" + stats.bestStreak() + "<gray>)"));
        player.sendMessage(Text.parse("<yellow>============="));
    }

    private void handleTop(Player player, String[] args) {
        // WINS is used with no argument and with any unrecognised word, so /duel top deaths opens
        // the wins board.
        StatType type = StatType.WINS;
        if (args.length >= 1) {
            type = switch (args[0].toLowerCase(Locale.ROOT)) {
                case "kills" -> StatType.KILLS;
                case "streak" -> StatType.STREAK;
                default -> StatType.WINS;
            };
        }
        new LeaderboardMenu(services, player, type).open();
    }

    /**
     * Returns null after messaging the player when raw isn't a number; callers treat null as
     * already handled.
     */
    private Double parseAmount(Player player, String raw) {
        try {
            return Double.parseDouble(raw);
        } catch (NumberFormatException ex) {
            player.sendMessage(Text.parse("<red>'" + raw + "' isn't a valid amount."));
            return null;
        }
    }

    /**
     * The last three lines appear only for duels.admin, matching the permission checks on those
     * branches.
     */
    private void sendHelp(Player player) {
        player.sendMessage(Text.parse("<yellow><b>Duels</b>"));
        player.sendMessage(Text.parse("<gray>/duel <white>- open the hub"));
        player.sendMessage(Text.parse("<gray>/duel <player> <white>- challenge someone"));
        player.sendMessage(Text.parse("<gray>/duel <player> <currency> <amount> <white>- challenge with a stake"));
        player.sendMessage(Text.parse("<gray>/duel accept|deny [player] <white>- answer a pending request"));
        player.sendMessage(Text.parse("<gray>/duel forfeit <white>- give up your current duel"));
        player.sendMessage(Text.parse("<gray>/duel kits <white>- manage your saved kits"));
        player.sendMessage(Text.parse("<gray>/duel fights <white>- the open fights board"));
        player.sendMessage(Text.parse("<gray>/duel challenges <white>- post or accept an open challenge"));
        player.sendMessage(Text.parse("<gray>/duel stats [player] <white>- view a stats card"));
        player.sendMessage(Text.parse("<gray>/duel top [wins|kills|streak] <white>- the leaderboard"));
        if (player.hasPermission("duels.admin")) {
            player.sendMessage(Text.parse("<gray>/duel arena <white>- manage arenas"));
            player.sendMessage(Text.parse("<gray>/duel kitadmin <white>- manage server kits"));
            player.sendMessage(Text.parse("<gray>/duel reload <white>- reload the config"));
        }
    }

    // ------------------------------------------------------------------
    // Tab completion
    // ------------------------------------------------------------------

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // First position offers the fixed subcommands plus every online name, with admin words
        // only for duels.admin; aliases such as decline or concede are not listed.
        if (args.length == 1) {
            List<String> options = new ArrayList<>(List.of("accept", "deny", "forfeit", "kits",
                    "fights", "challenges", "stats", "top", "help"));
            for (Player online : Bukkit.getOnlinePlayers()) {
                options.add(online.getName());
            }
            if (sender.hasPermission("duels.admin")) {
                options.addAll(List.of("arena", "kitadmin", "reload"));
            }
            return filter(options, args[0]);
        }
        // Arena actions are suggested only to admins, matching handleArena's check.
        if (args.length == 2 && args[0].equalsIgnoreCase("arena")
                && sender.hasPermission("duels.admin")) {
            return filter(List.of("create", "setpos1", "setpos2", "setspectator", "delete", "toggle", "list"), args[1]);
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("kitadmin")
                && sender.hasPermission("duels.admin")) {
            return filter(List.of("create", "edit", "delete", "list"), args[1]);
        }
        // Only these exact words complete to online names; decline falls through to the later
        // checks and gets no suggestions.
        if (args.length == 2 && (args[0].equalsIgnoreCase("accept") || args[0].equalsIgnoreCase("deny")
                || args[0].equalsIgnoreCase("stats"))) {
            List<String> names = new ArrayList<>();
            for (Player online : Bukkit.getOnlinePlayers()) {
                names.add(online.getName());
            }
            return filter(names, args[1]);
        }
        // Both spellings the router accepts get the three categories that handleTop maps.
        if (args.length == 2 && (args[0].equalsIgnoreCase("top") || args[0].equalsIgnoreCase("leaderboard"))) {
            return filter(List.of("wins", "kills", "streak"), args[1]);
        }
        // A first word that isn't a subcommand is taken as a player name, so position two offers
        // currency ids, matching handleChallenge's args[1].
        if (args.length == 2 && !isSubcommand(args[0])) {
            // Challenge form: second arg is a currency id.
            return filter(currencyIds(), args[1]);
        }
        // The amount is typed freely, so nothing is suggested.
        if (args.length == 3 && !isSubcommand(args[0])) {
            return List.of(); // amount — free-typed
        }
        // An empty list, not null, so Bukkit does not fall back to suggesting player names.
        return List.of();
    }

    /**
     * Must hold every routed word and alias, reload and help included; a word missing here would
     * get currency suggestions in the challenge form.
     */
    private boolean isSubcommand(String first) {
        return List.of("accept", "deny", "decline", "forfeit", "concede", "kits", "fights", "board",
                "challenges", "arena", "kitadmin", "stats", "top", "leaderboard", "reload", "help")
                .contains(first.toLowerCase(Locale.ROOT));
    }

    /**
     * Ids come from the currencies currently available, the same registry handleChallenge looks
     * names up in.
     */
    private List<String> currencyIds() {
        return services.currencies().getAvailable().stream()
                .map(Currency::getId)
                .collect(Collectors.toList());
    }

    /**
     * Case-insensitive prefix match; empty input keeps every option, and 'ac' keeps both 'accept'
     * and an online player named 'Ace'.
     */
    private List<String> filter(List<String> options, String input) {
        String lower = input.toLowerCase(Locale.ROOT);
        return options.stream()
                .filter(o -> o.toLowerCase(Locale.ROOT).startsWith(lower))
                .collect(Collectors.toList());
    }
}
