package com.calvato.duels.stats;

/**
 * Where {@link StatisticsManager} stores its data, chosen in {@code config.yml} under
 * {@code statistics.storage-type}.
 */
public enum DatabaseType {
    /** Store stats in a flat {@code stats.yml} file in the plugin's data folder. */
    YAML,

    /** Store stats in a MySQL database, configured under {@code statistics.mysql}. */
    MYSQL
}
