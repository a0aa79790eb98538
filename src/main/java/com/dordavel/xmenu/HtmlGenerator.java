package com.dordavel.xmenu;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

/**
 * Generates the HTML shown as the body of a menu page.
 */
public interface HtmlGenerator {

    /**
     * @param request current request.
     * @param chain generator to call for the page's own content, may be null.
     * @return generated head and body.
     */
    public HTML generate(HttpServletRequest request, HtmlGenerator chain) throws IOException, ServletException;
}
