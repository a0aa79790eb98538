// Stand-in for the maker's com.dordavel.eval library: only the members this project calls.
package com.dordavel.eval;

/**
 * Thrown when a value refers back to a key that is still being expanded.
 */
public class CircularReferenceException extends EvaluationException {

    /**
     * Creates the exception with a message.
     */
    public CircularReferenceException(String message) {
        super(message, null);
    }
}
