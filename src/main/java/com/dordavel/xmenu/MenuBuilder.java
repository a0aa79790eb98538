/*
 * Contract for producing a Menu for a request using an HtmlGenerator, and for telling which
 * requests it skips.
 */
package com.dordavel.xmenu;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public interface MenuBuilder {
    public Menu buildMenu(HttpServletRequest request, HtmlGenerator htmlGenerator) throws MenuException, ServletException, IOException;

    public boolean isExcluded(HttpServletRequest request);

    String getUri();

}
