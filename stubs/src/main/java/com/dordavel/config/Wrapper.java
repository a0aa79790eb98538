// Stand-in for the maker's com.dordavel.config library: only the members this project calls.
package com.dordavel.config;

/**
 * An object that stands for another one, its master.
 */
public interface Wrapper {

    /**
     * Returns the wrapped object.
     */
    Object getMaster();
}
