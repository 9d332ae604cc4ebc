// Stand-in for the Paper API (stubs/): something with attributes.
package org.bukkit.attribute;

/** Holds attribute instances. */
public interface Attributable {

    AttributeInstance getAttribute(Attribute attribute);
}
