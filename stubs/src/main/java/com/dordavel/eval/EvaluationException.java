// Stand-in for the maker's com.dordavel.eval library: only the members this project calls.
package com.dordavel.eval;

/**
 * Thrown when an expression can not be evaluated.
 */
public class EvaluationException extends RuntimeException {

    /**
     * Creates the exception with a message and a cause.
     */
    public EvaluationException(String message, Throwable cause) {
        super(message, cause);
    }
}
