// Stand-in for the Paper API (stubs/): text that is not a valid configuration.
package org.bukkit.configuration;

/** Thrown when YAML can't be read as a configuration. */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
