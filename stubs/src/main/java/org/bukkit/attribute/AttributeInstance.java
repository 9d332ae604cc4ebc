// Stand-in for the Paper API (stubs/): one attribute's value on an entity (no modifiers).
package org.bukkit.attribute;

/** An attribute's value on one entity. */
public interface AttributeInstance {

    double getValue();
}
