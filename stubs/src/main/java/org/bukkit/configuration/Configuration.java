// Stand-in for the Paper API (stubs/): a root section with defaults.
package org.bukkit.configuration;

/** A configuration root. */
public interface Configuration extends ConfigurationSection {

    void setDefaults(Configuration defaults);

    Configuration getDefaults();
}
