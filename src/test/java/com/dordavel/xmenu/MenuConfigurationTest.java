/*
 * Checks menu settings on copies of the example's menu.xml written to a temporary folder, each
 * copy with other root attributes and text replacements. Each test starts its own Jetty context
 * through start, where PrincipalFilter runs before MenuFilter and ExpandingFilter, and a
 * /search.html servlet reports the search item's query attribute and the identity of the Menu's
 * search item. The two latches make a blocked request and a free request interleave in a fixed
 * order. Tests that start a second server stop the first themselves, because start overwrites the
 * server field and the @After method stops only the last one.
 */
package com.dordavel.xmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Principal;
import java.util.EnumSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Menu settings of menu.xml and of the filter, each on a copy of the example's menu.
 */
public class MenuConfigurationTest {
    /**
     * Gives each test a fresh folder, removed after it, for its menu copies and pages.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The server started last; start assigns it so that stop can reach it.
     */
    private ExampleServer server;

    /**
     * Counted down when a "wait" request reaches the servlet, so the test thread knows that
     * request is blocked before it sends the second one.
     */
    private final CountDownLatch waiting = new CountDownLatch(1);
    /**
     * Counted down by a request without "wait"; the waiting request blocks on it for at most 10
     * seconds, then goes on even if it never came.
     */
    private final CountDownLatch searched = new CountDownLatch(1);

    @After
    public void stop() throws Exception {
        // System properties are shared by the whole JVM, so the roles and permissions set in
        // rolesAndPermissionsRestrictItems would otherwise reach later tests.
        System.clearProperty("authorization.roles");
        System.clearProperty("authorization.permissions");
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The example's menu with other root attributes in place of its cache policy, and with the
     * replacements applied in pairs.
     */
    static File menu(TemporaryFolder folder, String attributes, String[] replacements) throws IOException {
        // Only the exact text cache-policy="principal" is replaced; passing "" as attributes
        // leaves the root with no cache-policy attribute at all.
        String xml = new String(Files.readAllBytes(Paths.get(ExampleServer.WEBAPP, "WEB-INF/menu.xml")), "UTF-8")
                .replace("cache-policy=\"principal\"", attributes);
        // Pairs are applied in order, so a later pair sees the text the earlier ones produced;
        // String.replace changes every occurrence, and an empty replacement deletes the text.
        for (int i = 0; i < replacements.length; i += 2) {
            xml = xml.replace(replacements[i], replacements[i + 1]);
        }
        // newFile creates an empty file with a new name on each call, so several menus in one test
        // don't overwrite each other.
        File ret = folder.newFile();
        write(ret, xml);
        return ret;
    }

    static void write(File file, String text) throws IOException {
        // Writes UTF-8, the same charset menu uses to read, so the text keeps its characters.
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        out.write(text);
        out.close();
    }

    /**
     * Example pages under MenuFilter; /search.html is a servlet that writes the search item's
     * query attribute and the identity of the menu's search item, with its length; with a "wait"
     * parameter it first waits for a search without one. A "user" parameter becomes the principal.
     */
    private ExampleServer start(File menu, String expirationPeriod) throws Exception {
        ServletContextHandler context = ExampleServer.context();
        // Registered before MenuFilter so that the menu already sees the principal from the "user"
        // parameter; it runs on REQUEST dispatches only.
        context.addFilter(new FilterHolder(new PrincipalFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));
        // With a null menu no factory URL is set, which unconfiguredMenuPassesRequestsOn uses.
        FilterHolder holder = ExampleServer.addMenuFilter(context, menu == null ? null : menu.getPath());
        if (expirationPeriod != null) {
            // changedMenuIsReadAgainAfterExpirationPeriod passes 3000 here and sleeps 3100 ms
            // before it expects the changed menu.
            holder.setInitParameter("menu-builder-expiration-period", expirationPeriod);
        }
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
                // A "wait" request parks here after MenuFilter has already filled its document, so
                // the other request fills its own in the meantime.
                if (request.getParameter("wait") != null) {
                    waiting.countDown();
                    try {
                        // The return value is ignored: after a timeout the request goes on and the
                        // test's assertion decides.
                        searched.await(10, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                } else {
                    searched.countDown();
                }
                // Searches the menu document this request was given, from its root, for the
                // element with id "search".
                Element search = findItem(((org.w3c.dom.Document) request.getAttribute(MenuFilter.MENU_DOCUMENT_ATTRIBUTE))
                        .getDocumentElement(), "search");
                // The identity hash stands for the menu object itself: equal values across
                // requests mean the same cached Menu was used, which cachePolicies compares
                // through menuId.
                String text = "query=" + (search != null && search.hasAttribute("query") ? search.getAttribute("query") : "(none)")
                        + " menu=" + System.identityHashCode(((Menu) request.getAttribute(Menu.class.getName())).findById("search"));
                // The length in chars equals the length in bytes here, since the text is plain
                // ASCII.
                response.setContentLength(text.length());
                response.getWriter().write(text);
            }
        }), "/search.html");
        // Stored in the field so that the @After method stops it.
        return server = ExampleServer.start(context);
    }

    /**
     * Depth-first, in document order, checking the element itself before its children and skipping
     * text nodes; the first match wins and null means no element has the id.
     */
    static Element findItem(Element holder, String id) {
        if (id.equals(holder.getAttribute("id"))) {
            return holder;
        }
        NodeList children = holder.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                Element ret = findItem((Element) children.item(i), id);
                if (ret != null) {
                    return ret;
                }
            }
        }
        return null;
    }

    private static String menuId(ExampleServer.Response response) {
        String content = response.content;
        // Takes the text from after "menu=" to the next "</TD>", trimmed; for "menu=1234 </TD>" it
        // yields "1234".
        return content.substring(content.indexOf("menu=") + 5, content.indexOf("</TD>", content.indexOf("menu="))).trim();
    }

    @Test
    public void rolesAndPermissionsRestrictItems() throws Exception {
        // cache-policy none builds a new menu on each request (see cachePolicies), so the
        // properties set below take effect on the next request.
        start(menu(folder, "cache-policy=\"none\"", new String[0]), null);
        // Without roles or permissions the restricted items don't match, and an unmatched request
        // gets 404.
        assertEquals(404, server.get("/admin/index.html").status);
        assertEquals(404, server.get("/reports.html").status);
        System.setProperty("authorization.roles", "user,admin");
        System.setProperty("authorization.permissions", "com.acme.Report:read");
        assertTrue(server.get("/admin/index.html").content.contains("<h2>Administration</h2>"));
        assertTrue(server.get("/reports.html").content.contains("<h2>Reports</h2>"));
    }

    @Test
    public void queryTemplateFillsQueryAttribute() throws Exception {
        start(menu(folder, "cache-policy=\"singular\"", new String[0]), null);
        // The template q=${param:q} is expanded with the request's q, so q=tv gives query=q=tv;
        // with no q the servlet sees no query attribute.
        assertTrue(server.get("/search.html?q=tv").content.contains("query=q=tv "));
        assertTrue(server.get("/search.html").content.contains("query=(none) "));
        server.stop();
        // the root's own template
        start(menu(folder, "id=\"search\" query-template=\"q=${param:q}\"", new String[] {"<item id=\"search\"", "<item id=\"find\""}), null);
        assertTrue(server.get("/search.html?q=tv").content.contains("query=q=tv "));
    }

    /**
     * A request on the shared menu reads its document after another request has filled its own.
     */
    @Test
    public void concurrentRequestsKeepTheirOwnDocument() throws Exception {
        // singular keeps one menu for all requests, so both requests share it.
        start(menu(folder, "cache-policy=\"singular\"", new String[0]), null);
        final ExampleServer.Response[] first = new ExampleServer.Response[1];
        Thread thread = new Thread() {
            public void run() {
                try {
                    first[0] = server.get("/search.html?q=a&wait");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        };
        thread.start();
        // The second request is sent only once the first is parked inside the servlet with q=a in
        // its document.
        waiting.await(10, TimeUnit.SECONDS);
        assertTrue(server.get("/search.html?q=b").content.contains("query=q=b "));
        thread.join();
        // The first request read its document after the second had filled one with q=b, and still
        // sees q=a.
        assertTrue(first[0].content.contains("query=q=a "));
    }

    /**
     * Three items at the top level match /cart.html?heavy: on equal weights the item whose id is
     * the request URI wins over the cart item, and a higher weight wins over both.
     */
    @Test
    public void higherWeightThenRequestedIdWinAtTheSameLevel() throws Exception {
        // The hidden cart item becomes three items: heavy with weight 1 matching only
        // "/cart.html?heavy", the cart item, and an item whose id is "/cart.html" that includes
        // that path with the default weight.
        start(menu(folder, "cache-policy=\"singular\"", new String[] {"<item id=\"cart\" hidden=\"yes\">Cart</item>",
            "<item id=\"heavy\" href=\"/heavy.html\">Heavy<resource-collection weight=\"1\">"
                + "<include match-query-string=\"yes\">/cart.html?heavy</include></resource-collection></item>"
                + "<item id=\"cart\" hidden=\"yes\">Cart</item>"
                + "<item id=\"/cart.html\" href=\"/basket.html\">Basket<resource-collection><include>/cart.html</include></resource-collection></item>"}), null);
        // Plain /cart.html doesn't match heavy, so of the items with equal weights the one with id
        // "/cart.html" wins over cart.
        assertTrue(server.get("/cart.html").content.contains("<a href=\"/basket.html\">Basket</a></span>"));
        // With the query string heavy also matches, and its weight of 1 wins over both.
        assertTrue(server.get("/cart.html?heavy").content.contains("<a href=\"/heavy.html\">Heavy</a></span>"));
    }

    @Test
    public void cachePolicies() throws Exception {
        start(menu(folder, "cache-policy=\"singular\"", new String[0]), null);
        // singular: users a and no user get the same Menu object.
        assertEquals(menuId(server.get("/search.html")), menuId(server.get("/search.html?user=a")));
        server.stop();
        start(menu(folder, "cache-policy=\"principal\"", new String[0]), null);
        // principal: the same user gets the same Menu again, another user gets a different one.
        String a = menuId(server.get("/search.html?user=a"));
        assertEquals(a, menuId(server.get("/search.html?user=a")));
        assertFalse(a.equals(menuId(server.get("/search.html?user=b"))));
        server.stop();
        start(menu(folder, "cache-policy=\"none\"", new String[0]), null);
        // none: two requests in a row get two different Menu objects.
        assertFalse(menuId(server.get("/search.html")).equals(menuId(server.get("/search.html"))));
    }

    @Test
    public void changedMenuIsReadAgainAfterExpirationPeriod() throws Exception {
        // No cache-policy attribute, so the root keeps no cache policy.
        File menu = menu(folder, "", new String[0]);
        start(menu, "3000");
        assertTrue(server.get("/index.html").content.contains("<TITLE>Acme"));
        write(menu, new String(Files.readAllBytes(menu.toPath()), "UTF-8").replace("title=\"Acme\"", "title=\"Acme2\""));
        // "Acme" followed by a newline proves the old title is still in use; "Acme2" would not
        // match.
        assertTrue(server.get("/index.html").content.contains("<TITLE>Acme\n"));
        // 3100 ms passes the 3000 ms expiration period, so the changed file is read again.
        Thread.sleep(3100);
        assertTrue(server.get("/index.html").content.contains("<TITLE>Acme2"));
    }

    @Test
    public void unconfiguredMenuPassesRequestsOn() throws Exception {
        start(null, null);
        // No factory URL: the page comes back exactly as the default servlet serves it.
        assertEquals("<h2>Our radio</h2>\n<p>A fragment without a body tag.</p>\n", server.get("/products/radio.html").content);
        server.stop();
        // Removing uri="/WEB-INF/news.xml" leaves a menu that can't be built, and requests still
        // pass through.
        start(menu(folder, "", new String[] {"uri=\"/WEB-INF/news.xml\"", ""}), null);
        assertEquals("<h2>Our radio</h2>\n<p>A fragment without a body tag.</p>\n", server.get("/products/radio.html").content);
        server.stop();
        // no menu-builder-factory parameter
        ServletContextHandler context = ExampleServer.context();
        // No menu-builder-factory parameter at all, and no ExpandingFilter either.
        context.addFilter(MenuFilter.class, "/*", null);
        server = ExampleServer.start(context);
        assertEquals("<h2>Our radio</h2>\n<p>A fragment without a body tag.</p>\n", server.get("/products/radio.html").content);
    }

    @Test
    public void unmatchedPolicies() throws Exception {
        // Deleting the search item leaves /search.html matching no item.
        String[] withoutSearch = {"<item id=\"search\" href=\"/search.html\" query-template=\"q=${param:q}\">Search</item>", ""};
        start(menu(folder, "unmatched-policy=\"pass\"", withoutSearch), null);
        // before any match the request is shown under the menu itself
        assertTrue(server.get("/search.html").content.contains("query=(none)"));
        server.get("/products/tv.html");
        ExampleServer.Response r = server.get("/search.html?q=tv");
        assertEquals(200, r.status);
        // After /products/tv.html matched, the unmatched request is shown under TV, while the
        // servlet still writes no query.
        assertTrue(r.content.contains("<a href=\"/products/tv.html\">TV</a></span>"));
        assertTrue(r.content.contains("query=(none)"));
        server.stop();
        start(menu(folder, "unmatched-policy=\"custom\"", new String[] {withoutSearch[0],
                "<unmatched-body-generator class=\"com.dordavel.xmenu.generators.XsltcTocGenerator\"/>"}), null);
        r = server.get("/search.html?q=tv");
        assertEquals(200, r.status);
        // The custom policy renders the menu document as XML with only the root in the match path,
        // instead of the servlet's output.
        assertTrue(r.content.contains("<match-path><item id=\"xmenu\"/></match-path></menu>"));
        assertFalse(r.content.contains("query="));
    }

    /**
     * Gives the request the principal named by its "user" parameter.
     */
    static class PrincipalFilter implements Filter {
        public void init(FilterConfig filterConfig) {
        }

        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
            final String user = request.getParameter("user");
            // Wraps only when "user" is given; each call of getUserPrincipal returns a new
            // Principal named after it.
            chain.doFilter(user == null ? request : new HttpServletRequestWrapper((HttpServletRequest) request) {
                public Principal getUserPrincipal() {
                    return new Principal() {
                        public String getName() {
                            return user;
                        }
                    };
                }
            }, response);
        }

        public void destroy() {
        }
    }
}
