// Stand-in for the Paper API (stubs/): entity attributes (1.21.3+ names).
package org.bukkit.attribute;

/** An attribute. */
public enum Attribute {
    MAX_HEALTH
}
