// Stand-in for the Paper API (stubs/): services plugins provide to each other.
package org.bukkit.plugin;

/** Providers of services by type. */
public interface ServicesManager {

    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    /** The highest-priority registration of the service, or null. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
