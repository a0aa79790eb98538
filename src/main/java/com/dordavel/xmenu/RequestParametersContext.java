/*
 * Adapts an HTTP request to the Context lookup, answering each name with the request parameter of
 * that name.
 */
package com.dordavel.xmenu;

import com.dordavel.config.Context;

import javax.servlet.http.HttpServletRequest;

public class RequestParametersContext implements Context {

    private HttpServletRequest request;

    public RequestParametersContext(HttpServletRequest request) {
        this.request = request;
    }

    public Object get(String name) {
        return request.getParameter(name);
    }

}
