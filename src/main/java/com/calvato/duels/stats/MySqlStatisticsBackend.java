/*
 * Persists duel statistics in one MySQL table reached through a pooled HikariCP data source. The
 * constructor reads connection settings from the optional mysql subsection, builds the pool, then
 * creates the table if needed, so later calls can assume it exists. Reads answer a missing row or
 * SQL error with a zeroed record. A result is applied as two upserts on one borrowed connection,
 * and leaderboards are sorted and limited inside the database. Each method borrows its own
 * connection and returns it through try-with-resources, and close shuts the pool.
 */
package com.calvato.duels.stats;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stores stats in a MySQL database through a HikariCP connection pool.
 */
public class MySqlStatisticsBackend implements StatisticsBackend {

    /**
     * Table name shared by every statement; it is spliced into the SQL text because JDBC
     * parameters cannot stand in for identifiers.
     */
    private static final String TABLE = "duels_stats";

    private final JavaPlugin plugin;
    /**
     * Built once in the constructor and shared by all methods; after close no further connections
     * can be taken from it.
     */
    private final HikariDataSource dataSource;

    public MySqlStatisticsBackend(JavaPlugin plugin, ConfigurationSection cs) {
        this.plugin = plugin;

        // Both the statistics section and its mysql child may be absent, and each setting then
        // takes its default; a missing section yields localhost:3306/duels as root with an empty
        // password.
        var mysql = cs == null ? null : cs.getConfigurationSection("mysql");
        String host = mysql == null ? "localhost" : mysql.getString("host", "localhost");
        int port = mysql == null ? 3306 : mysql.getInt("port", 3306);
        String database = mysql == null ? "duels" : mysql.getString("database", "duels");
        String username = mysql == null ? "root" : mysql.getString("username", "root");
        String password = mysql == null ? "" : mysql.getString("password", "");
        boolean ssl = mysql != null && mysql.getBoolean("use-ssl", false);
        // Clamped to at least one connection, so a configured 0 or negative size becomes 1.
        int poolSize = mysql == null ? 4 : Math.max(1, mysql.getInt("pool-size", 4));

        HikariConfig hc = new HikariConfig();
        hc.setJdbcUrl("jdbc:mysql://" + host + ":" + port + "/" + database
                + "?useSSL=" + ssl + "&characterEncoding=utf8&autoReconnect=true");
        hc.setUsername(username);
        hc.setPassword(password);
        hc.setMaximumPoolSize(poolSize);
        hc.setConnectionTimeout(5000); // fail fast on an unreachable database
        hc.setPoolName("Duels-MySQL");
        // Constructing the data source starts the pool; if it throws here the constructor fails,
        // and StatisticsManager catches that and falls back to YAML.
        this.dataSource = new HikariDataSource(hc);

        // Runs only after the pool exists because it borrows a connection; a failure here is only
        // logged, so the backend is still constructed.
        setup();
    }

    /**
     * The uuid primary key is what lets the ON DUPLICATE KEY clauses in recordResult find a
     * player's existing row.
     */
    private void setup() {
        String sql = """
                CREATE TABLE IF NOT EXISTS %s (
                    uuid CHAR(36) NOT NULL PRIMARY KEY,
                    name VARCHAR(16) NOT NULL,
                    wins INT NOT NULL DEFAULT 0,
                    losses INT NOT NULL DEFAULT 0,
                    kills INT NOT NULL DEFAULT 0,
                    deaths INT NOT NULL DEFAULT 0,
                    streak INT NOT NULL DEFAULT 0,
                    best_streak INT NOT NULL DEFAULT 0
                )""".formatted(TABLE);

        try (Connection c = dataSource.getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.executeUpdate();
        } catch (SQLException ex) {
            plugin.getLogger().severe("Duels stats: failed to create/verify the MySQL table - " + ex.getMessage());
        }
    }

    @Override
    public PlayerStats get(UUID uuid, String fallbackName) {
        String sql = "SELECT name, wins, losses, kills, deaths, streak, best_streak FROM " + TABLE
                + " WHERE uuid = ?";
        try (Connection c = dataSource.getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, uuid.toString());
            try (ResultSet rs = ps.executeQuery()) {
                // No row means nothing has been recorded for this player, so the zeroed record
                // carries fallbackName.
                if (!rs.next()) return PlayerStats.empty(uuid, fallbackName);
                return new PlayerStats(uuid, rs.getString("name"), rs.getInt("wins"), rs.getInt("losses"),
                        rs.getInt("kills"), rs.getInt("deaths"), rs.getInt("streak"), rs.getInt("best_streak"));
            }
        } catch (SQLException ex) {
            plugin.getLogger().warning("Duels stats: failed to read stats for " + uuid + " - " + ex.getMessage());
            // SQL errors are logged and answered with a zeroed record, so callers never receive
            // null or an exception.
            return PlayerStats.empty(uuid, fallbackName);
        }
    }

    @Override
    public void recordResult(UUID winner, String winnerName, UUID loser, String loserName, boolean knockout) {
        // A first-time winner is inserted with wins 1, streak 1, best 1 and the bound kill count.
        // MySQL applies a single-table update's assignments left to right, so best_streak compares
        // against the already incremented streak: streak 3 and best 3 become streak 4 and best 4.
        String upsertWin = """
                INSERT INTO %s (uuid, name, wins, losses, kills, deaths, streak, best_streak)
                VALUES (?, ?, 1, 0, ?, 0, 1, 1)
                ON DUPLICATE KEY UPDATE
                    name = VALUES(name),
                    wins = wins + 1,
                    kills = kills + VALUES(kills),
                    streak = streak + 1,
                    best_streak = GREATEST(best_streak, streak)
                """.formatted(TABLE);

        // A new loser row starts with one loss and no streak. An existing row keeps wins, kills
        // and best_streak, gains one loss and the bound deaths, and has its streak reset to zero.
        String upsertLoss = """
                INSERT INTO %s (uuid, name, wins, losses, kills, deaths, streak, best_streak)
                VALUES (?, ?, 0, 1, 0, ?, 0, 0)
                ON DUPLICATE KEY UPDATE
                    name = VALUES(name),
                    losses = losses + 1,
                    deaths = deaths + VALUES(deaths),
                    streak = 0
                """.formatted(TABLE);

        // Both upserts share this connection and run winner first; an exception in the winner
        // statement skips the loser statement entirely.
        try (Connection c = dataSource.getConnection()) {
            try (PreparedStatement ps = c.prepareStatement(upsertWin)) {
                ps.setString(1, winner.toString());
                ps.setString(2, winnerName);
                // The same 1 or 0 serves as the inserted value and as the update increment, so a
                // duel without a knockout adds zero kills.
                ps.setInt(3, knockout ? 1 : 0);
                ps.executeUpdate();
            }
            try (PreparedStatement ps = c.prepareStatement(upsertLoss)) {
                ps.setString(1, loser.toString());
                ps.setString(2, loserName);
                ps.setInt(3, knockout ? 1 : 0);
                ps.executeUpdate();
            }
        } catch (SQLException ex) {
            plugin.getLogger().warning("Duels stats: failed to record a duel result - " + ex.getMessage());
        }
    }

    @Override
    public List<PlayerStats> getTop(StatType type, int limit) {
        // The switch over enum constants yields a fixed column name; STREAK ranks by best_streak,
        // not by the current streak.
        String column = switch (type) {
            case WINS -> "wins";
            case KILLS -> "kills";
            case STREAK -> "best_streak";
        };

        String sql = "SELECT uuid, name, wins, losses, kills, deaths, streak, best_streak FROM " + TABLE
                + " ORDER BY " + column + " DESC LIMIT ?";

        List<PlayerStats> result = new ArrayList<>();
        try (Connection c = dataSource.getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setInt(1, limit);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(new PlayerStats(
                            UUID.fromString(rs.getString("uuid")),
                            rs.getString("name"),
                            rs.getInt("wins"),
                            rs.getInt("losses"),
                            rs.getInt("kills"),
                            rs.getInt("deaths"),
                            rs.getInt("streak"),
                            rs.getInt("best_streak")
                    ));
                }
            }
        } catch (SQLException ex) {
            // After a failure the list holds whatever rows were read before the error, possibly
            // none.
            plugin.getLogger().warning("Duels stats: failed to load the " + type + " leaderboard - " + ex.getMessage());
        }
        return result;
    }

    @Override
    public void close() {
        // Shuts the pool; StatisticsManager calls this on reload before building a new backend.
        dataSource.close();
    }
}
