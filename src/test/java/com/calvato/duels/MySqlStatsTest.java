/*
 * Points stats storage at MySQL by rewriting config.yml and reloading. It then checks that a
 * knockout's win and loss are written to the database, or to stats.yml when no server answers. The
 * first test reads the table back over JDBC to see the stored counts directly.
 */
package com.calvato.duels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** MySQL stats; needs the MariaDB that .ci/run starts (database duels_test, user duels). */
class MySqlStatsTest extends ConsoleTest {

    private static final String URL = "jdbc:mysql://localhost:3306/duels_test";

    /**
     * Writes the MySQL settings with Bukkit's YamlConfiguration and returns the reload's output,
     * which carries the connection message.
     */
    private String useMySql(int port) throws Exception {
        YamlConfiguration config = YamlConfiguration.loadConfiguration(data("config.yml"));
        config.set("statistics.storage-type", "MYSQL");
        config.set("statistics.mysql.port", port);
        config.set("statistics.mysql.database", "duels_test");
        config.set("statistics.mysql.username", "duels");
        config.set("statistics.mysql.password", "duels");
        config.save(data("config.yml"));
        return run("console: /duel reload");
    }

    private void knockout() {
        run("join Alice", "join Bob");
        duel("Alice: /duel Bob");
        // Bob takes the 30 damage, so Alice wins.
        run("damage Bob 30 by Alice", "tick 5");
    }

    @Test
    void knockoutIsStoredInMariaDb() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "duels", "duels")) {
            // Dropping the table first keeps rows from earlier runs out of the counts.
            c.createStatement().execute("DROP TABLE IF EXISTS duels_stats");
        }
        assertHas(useMySql(3306), "Duels stats: connected to MySQL.");
        knockout();
        assertHas(run("Alice: /duel stats Bob"), "Losses: 1", "Deaths: 1");
        assertHas(run("Bob: /duel stats Alice"), "Wins: 1", "Kills: 1", "Current Streak: 1 (best: 1)");
        try (Connection c = DriverManager.getConnection(URL, "duels", "duels");
             PreparedStatement ps = c.prepareStatement("SELECT wins, kills, losses FROM duels_stats WHERE name = ?")) {
            ps.setString(1, "Alice");
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                assertEquals(1, rs.getInt("wins"));
                assertEquals(1, rs.getInt("kills"));
                // Alice won, so her row has one win, one kill and no loss.
                assertEquals(0, rs.getInt("losses"));
            }
        }
        assertTrue(!data("stats.yml").exists(), "stats went to YAML");
    }

    @Test
    void unreachableDatabaseFallsBackToYaml() throws Exception {
        // Nothing answers on port 1, so the plugin logs the failure and stores to YAML.
        assertHas(useMySql(1), "couldn't connect to MySQL", "falling back to YAML.");
        knockout();
        assertTrue(data("stats.yml").exists());
        assertHas(run("Alice: /duel stats"), "Wins: 1");
    }
}
