package com.dordavel.xmenu;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Runs the example web application, or a context on its pages, in Jetty with a LocalConnector.
 */
public class ExampleServer {
    public static final String WEBAPP = "src/example/webapp";

    private Server server;
    private LocalConnector connector;

    /**
     * The example web application as its web.xml describes it.
     */
    public static ExampleServer example() throws Exception {
        return start(new WebAppContext(WEBAPP, "/"));
    }

    /**
     * A context on the example's pages with the default servlet; tests add their filters.
     */
    public static ServletContextHandler context() {
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        context.setResourceBase(WEBAPP);
        context.addServlet(DefaultServlet.class, "/");
        return context;
    }

    /**
     * Adds MenuFilter reading the menu file (a path, or null for none) with parse on, then
     * ExpandingFilter.
     */
    public static FilterHolder addMenuFilter(ServletContextHandler context, String menuFile) {
        FilterHolder holder = context.addFilter(MenuFilter.class, "/*", null);
        holder.setInitParameter("menu-builder-factory", XmlMenuBuilderFactory.class.getName());
        if (menuFile != null) {
            holder.setInitParameter("menu-builder-factory-url", new File(menuFile).toURI().toString());
        }
        holder.setInitParameter("parse", "yes");
        context.addFilter(ExpandingFilter.class, "/*", null);
        return holder;
    }

    public static ExampleServer start(ServletContextHandler context) throws Exception {
        ExampleServer ret = new ExampleServer();
        ret.server = new Server();
        ret.connector = new LocalConnector(ret.server);
        ret.server.addConnector(ret.connector);
        ret.server.setHandler(context);
        ret.server.start();
        return ret;
    }

    public Response get(String uri) throws Exception {
        return get(uri, "");
    }

    /**
     * @param headers extra header lines, each ending with CRLF.
     */
    public Response get(String uri, String headers) throws Exception {
        return new Response(connector.getResponse("GET " + uri + " HTTP/1.0\r\n" + headers + "\r\n"));
    }

    public void stop() throws Exception {
        server.stop();
    }

    /**
     * An HTTP/1.0 response: status, headers by lower-case name, content.
     */
    public static class Response {
        public int status;
        public Map headers = new HashMap();
        public String content;

        Response(String raw) {
            int idx = raw.indexOf("\r\n\r\n");
            String[] lines = raw.substring(0, idx).split("\r\n");
            status = Integer.parseInt(lines[0].split(" ")[1]);
            for (int i = 1; i < lines.length; i++) {
                int colon = lines[i].indexOf(':');
                headers.put(lines[i].substring(0, colon).trim().toLowerCase(), lines[i].substring(colon + 1).trim());
            }
            content = raw.substring(idx + 4);
        }

        public String header(String name) {
            return (String) headers.get(name.toLowerCase());
        }
    }
}
