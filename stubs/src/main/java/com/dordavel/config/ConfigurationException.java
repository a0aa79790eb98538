// Stand-in for the maker's com.dordavel.config library: only the members this project calls.
package com.dordavel.config;

/**
 * Thrown when an object can not be configured.
 */
public class ConfigurationException extends Exception {

    /**
     * Creates the exception with a message.
     */
    public ConfigurationException(String message) {
        super(message);
    }

    /**
     * Creates the exception with a message and a cause.
     */
    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
