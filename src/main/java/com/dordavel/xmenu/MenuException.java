package com.dordavel.xmenu;

/**
 * Signals that a menu could not be built, matched or rendered.
 */
public class MenuException extends Exception {

    public MenuException(String message) {
        super(message);
    }

    public MenuException(String message, Throwable cause) {
        super(message, cause);
    }

    public MenuException(Throwable cause) {
        super(cause);
    }
}
