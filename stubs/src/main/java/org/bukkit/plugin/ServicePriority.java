// Stand-in for the Paper API (stubs/): which provider of a service wins.
package org.bukkit.plugin;

/** Service priorities, lowest first. */
public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
