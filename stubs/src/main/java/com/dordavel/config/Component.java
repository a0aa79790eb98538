// Stand-in for the maker's com.dordavel.config library: only the members this project calls.
package com.dordavel.config;

/**
 * An object with a life cycle, started and stopped by its owner.
 */
public interface Component {

    /**
     * Starts the component.
     */
    void start() throws ConfigurationException;

    /**
     * Stops the component.
     */
    void stop() throws ConfigurationException;

    /**
     * Tells the component who owns it.
     */
    void setOwner(Object owner);
}
