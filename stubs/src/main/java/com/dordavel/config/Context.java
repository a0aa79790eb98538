// Stand-in for the maker's com.dordavel.config library: only the members this project calls.
package com.dordavel.config;

/**
 * A source of named values.
 */
public interface Context {

    /**
     * Returns the value for the name, or null when there is none.
     */
    Object get(String name);
}
