/*
 * Checks that RequestParametersContext answers each name with the request parameter of that name.
 * A dynamic proxy stands in for the servlet request and answers only getParameter.
 */
package com.dordavel.xmenu;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class RequestParametersContextTest {

    @Test
    public void nameIsTheParameterName() {
        final Map params = Collections.singletonMap("q", "tv");
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {HttpServletRequest.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Every other request method gives null, so the test passes only if the
                        // context reads through getParameter; here "q" maps to "tv".
                        return "getParameter".equals(method.getName()) ? params.get(args[0]) : null;
                    }
                });
        RequestParametersContext context = new RequestParametersContext(request);
        assertEquals("tv", context.get("q"));
    }
}
