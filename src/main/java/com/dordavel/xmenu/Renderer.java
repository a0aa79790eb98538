/*
 * Contract for writing a built Menu to the servlet response for one request.
 */
package com.dordavel.xmenu;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Renders X-Menu model.
 */
public interface Renderer {

    public void render( Menu menu, HttpServletRequest request, HttpServletResponse response ) throws MenuException;

}
