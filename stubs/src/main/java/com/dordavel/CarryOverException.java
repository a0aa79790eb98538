// Stand-in for the maker's com.dordavel support library: only the members this project calls.
package com.dordavel;

/**
 * Unchecked signal that the current piece of work should be abandoned and carried over to the
 * caller, e.g. a template whose value is missing.
 */
public class CarryOverException extends RuntimeException {

    /**
     * Creates the exception without a message.
     */
    public CarryOverException() {
        super();
    }
}
