package com.dordavel.xmenu;

/**
 * Redirection specification for {@link Item}.
 */
public interface Redirect {

    /**
     * @return redirection location
     */
    public String getLocation();

    /**
     * @return message to display to user when redirection occurs.
     */
    public String getMessage();

}
