package com.dordavel.xmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dordavel.config.MapContext;
import com.dordavel.xmenu.xslt.AbstractXsltTransformer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.Transformer;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class StylingServletTest {
    /**
     * Shared by the tests of this class; started once in start and stopped in stop.
     */
    private static ExampleServer server;

    /**
     * StylingServlet alone on /styling/*, styles from src/test/resources/styling, parameterizer
     * "request:params"; AttributesFilter supplies the attributes.
     */
    @BeforeClass
    public static void start() throws Exception {
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        context.setResourceBase("src/test/resources/styling");
        ServletHolder holder = context.addServlet(StylingServlet.class, "/styling/*");
        // The servlet takes its stylesheet parameters from the request attribute "params", which
        // AttributesFilter sets from the params query parameter.
        holder.setInitParameter("parameterizer", "request:params");
        context.addFilter(AttributesFilter.class, "/*", null);
        server = ExampleServer.start(context);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void sitemapRendersTheMenuOfTheExample() throws Exception {
        // A separate example server, stopped in finally; its menu is addressed as the request
        // attribute com.dordavel.xmenu.Menu rendered by the sitemap style.
        ExampleServer example = ExampleServer.example();
        try {
            ExampleServer.Response r = example.get("/styling/request/com.dordavel.xmenu.Menu/sitemap");
            assertEquals(r.content, 200, r.status);
            assertTrue(r.header("Content-Type").startsWith("text/html"));
            assertTrue(r.content, r.content.contains("<h1>Site map</h1>"));
            assertTrue(r.content.contains("<a href=\"/products/tv.html\">TV</a>"));
            assertTrue(r.content.contains("<a href=\"/news/archive.html\">Archive</a>"));
            assertFalse(r.content.contains("Cart"));
        } finally {
            example.stop();
        }
    }

    @Test
    public void invalidPathsAndMissingAttributes() throws Exception {
        // Paths that are too short, have an unknown scope or step out of the style folder give
        // 404. Well-formed paths whose lookup fails give 500.
        assertEquals(404, server.get("/styling").status);
        ExampleServer.Response r = server.get("/styling/request/x");
        assertEquals(404, r.status);
        assertTrue(r.content, r.content.contains("Invalid style path: /request/x"));
        // Jetty resolves "/../" itself; a backslash form reaches the servlet
        r = server.get("/styling/request/list/a%5C..%5Ccopy");
        assertEquals(404, r.status);
        assertTrue(r.content, r.content.contains("Invalid style path"));
        assertEquals(404, server.get("/styling/bogus/list/copy").status);
        // These paths are well formed, so the failures come from lookup: no attribute "missing" in
        // either scope, and no style "nostyle" for list.
        assertEquals(500, server.get("/styling/request/missing/copy").status);
        assertEquals(500, server.get("/styling/session/missing/copy").status);
        assertEquals(500, server.get("/styling/request/list/nostyle").status);
    }

    @Test
    public void parameterizerReachesTheStylesheet() throws Exception {
        // With params=callback the filter stores the callback itself, which sets greeting to hello
        // for the copy style.
        assertTrue(server.get("/styling/request/list/copy?params=callback").content.startsWith("<p>hello</p>"));
        // a Context gives the callback kept under the style name
        assertTrue(server.get("/styling/request/list/copy?params=copy").content.startsWith("<p>hello</p>"));
        // A Context with no entry under the style name "copy" gives no callback, so the style
        // still runs, only without the greeting.
        ExampleServer.Response r = server.get("/styling/request/list/copy?params=other");
        assertEquals(200, r.status);
        assertFalse(r.content, r.content.contains("hello"));
        // anything else is ignored
        r = server.get("/styling/request/list/copy?params=string");
        assertEquals(200, r.status);
        assertFalse(r.content.contains("hello"));
    }

    @Test
    public void sessionAttributeIsRendered() throws Exception {
        // The filter copies the cart parameter into the session before the servlet runs, so this
        // same request renders it; copy wraps the value in a response element.
        ExampleServer.Response r = server.get("/styling/session/cart/copy?cart=TV");
        assertEquals(r.content, 200, r.status);
        assertEquals("<response>TV</response>", r.content.trim());
    }

    /**
     * Sets "params" from the params query parameter: the callback itself, a plain string, or a
     * MapContext holding the callback under the given name. With no params query parameter it sets
     * nothing. Every request also gets the "list" attribute.
     */
    public static class AttributesFilter implements Filter {
        public void init(FilterConfig config) {
        }

        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
            AbstractXsltTransformer.SetParametersCallback callback = new AbstractXsltTransformer.SetParametersCallback() {
                public void setParameters(Transformer transformer) {
                    transformer.setParameter("greeting", "hello");
                }
            };
            String params = request.getParameter("params");
            if ("callback".equals(params)) {
                request.setAttribute("params", callback);
            } else if ("string".equals(params)) {
                request.setAttribute("params", "not a callback");
            } else if (params != null) {
                // For example, params=copy gives a context whose get("copy") is the callback,
                // while params=other gives one holding only "other".
                request.setAttribute("params", new MapContext(Collections.singletonMap(params, callback)));
            }
            // getSession creates a session when there is none, so the session scope has a cart to
            // render.
            if (request.getParameter("cart") != null) {
                ((HttpServletRequest) request).getSession().setAttribute("cart", request.getParameter("cart"));
            }
            // Set on each request so that paths under request/list find their attribute.
            request.setAttribute("list", Arrays.asList(new String[] {"1", "2"}));
            chain.doFilter(request, response);
        }

        public void destroy() {
        }
    }
}
