/*
 * Requests pages of the example web application, configured by its web.xml, and checks the
 * rendered HTML, status codes and headers. One server is started before all tests and stopped
 * after them, so the menu it builds is shared and a request in one test can leave state that a
 * later request sees; deeperItemWinsAfterItsParentMatched makes such an earlier request on
 * purpose.
 */
package com.dordavel.xmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.eclipse.jetty.http.DateParser;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example web application in Jetty, as a browser sees it.
 */
public class MenuFilterTest {
    /**
     * Shared by every test, so tests must not depend on running in any order.
     */
    private static ExampleServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = ExampleServer.example();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void pageIsServedInsideTheMenu() throws Exception {
        ExampleServer.Response r = server.get("/products/tv.html");
        assertEquals(200, r.status);
        assertTrue(r.content, r.content.contains("<TITLE>Acme"));
        // The heading markup, including the newline and indentation inside its style attribute,
        // comes from the menu's renderer.
        assertTrue(r.content.contains("<H1 style=\"\n                                color:#ffcc00\">Acme</H1>"));
        assertTrue(r.content.contains("class=\"topnavon\" href=\"/products/index.html\" title=\"Our products\">Products</A>"));
        assertTrue(r.content.contains("class=\"topnav\" href=\"/search.html\">Search</A>"));
        // The cart item is marked hidden in the menu, so no link to it is rendered.
        assertFalse("hidden item", r.content.contains(">Cart<"));
        // The path runs from Products to TV, joined by the renderer's separator.
        assertTrue(r.content.contains("<span class=\"path\"><a href=\"/products/index.html\" title=\"Our products\">Products</a></span>"
                + "&nbsp; &gt; &nbsp;<span class=\"path\"><a href=\"/products/tv.html\">TV</a></span>"));
        assertTrue("left items", r.content.contains("<A class=\"sidenavtopic\" href=\"/products/radio.html\">Radio</A>"));
        assertTrue(r.content.contains("<LINK REL=\"StyleSheet\" TYPE=\"text/css\" HREF=\"/styles/tv.css\">"));
        assertTrue(r.content.contains("<b>Sale</b><br>"));
        assertTrue(r.content.contains("<h2>Our TV</h2>"));
        // with its session's cookie the page gets no Expires from Jetty, and the page's own
        // Last-Modified is older than the request
        String session = r.header("Set-Cookie");
        // Rounded down to whole seconds, because HTTP dates have no milliseconds and a parsed
        // Last-Modified from this same second would otherwise look older.
        long start = System.currentTimeMillis() / 1000 * 1000;
        // Cutting the Set-Cookie value at its first ';' keeps just the name=value pair that a
        // browser sends back.
        r = server.get("/products/tv.html", "Cookie: " + session.substring(0, session.indexOf(';')) + "\r\n");
        assertEquals("Thu, 01 Jan 1970 00:00:00 GMT", r.header("Expires"));
        assertTrue(DateParser.parseDate(r.header("Last-Modified")) >= start);
    }

    @Test
    public void printableRendererIsChosenByParameter() throws Exception {
        assertTrue(server.get("/products/tv.html").content.contains("href=\"/products/tv.html?view=printable\""));
        ExampleServer.Response r = server.get("/products/tv.html?view=printable");
        assertEquals(200, r.status);
        // The printable renderer writes the path as plain text without links.
        assertTrue(r.content, r.content.contains("<span class=\"path\">Products</span>&nbsp; &gt; &nbsp;<span class=\"path\">TV</span>"));
        assertTrue(r.content.contains("<h2>Our TV</h2>"));
        // No top navigation links appear in the printable view.
        assertFalse(r.content.contains("topnav\""));
    }

    @Test
    public void unmatchedRequestGets404() throws Exception {
        ExampleServer.Response r = server.get("/nowhere.html?a=1");
        assertEquals(404, r.status);
        // The message carries the full URI with its query string, with the apostrophes escaped.
        assertTrue(r.content.contains("URI &apos;/nowhere.html?a=1&apos; didn&apos;t match any menu item"));
    }

    @Test
    public void excludedRequestPassesUntouched() throws Exception {
        // An excluded resource is served as the default servlet sends it, not wrapped in the menu.
        ExampleServer.Response r = server.get("/styles/tv.css");
        assertEquals(200, r.status);
        assertEquals("h2 { color: #336699; }\n", r.content);
        // 23 is the byte length of "h2 { color: #336699; }\n", so the length header is kept as is.
        assertEquals("23", r.header("Content-Length"));
    }

    @Test
    public void matchersChosenByType() throws Exception {
        // glob, with a relative href taken against the parent's directory
        assertTrue(server.get("/products/radio.html").content.contains("<a href=\"/products/radio.html\">Radio</a></span>"));
        // perl5 include of the sub-menu's item
        assertTrue(server.get("/news/index.html").content.contains("<span class=\"path\"><a href=\"/news/index.html\">News</a></span></td>"));
        // re14 include with a higher weight than the parent's
        assertTrue(server.get("/news/archive.html").content.contains("<a href=\"/news/archive.html\">Archive</a></span>"));
        // exact include matching the query string
        assertTrue(server.get("/news/index.html?archive=yes").content.contains("<a href=\"/news/archive.html\">Archive</a></span>"));
        // awk exclude
        assertEquals(404, server.get("/news/draft.html").status);
    }

    @Test
    public void deeperItemWinsAfterItsParentMatched() throws Exception {
        // Radio is requested first so that its parent products has matched before TV is requested.
        server.get("/products/radio.html");
        ExampleServer.Response r = server.get("/products/tv.html");
        assertTrue(r.content.contains("<span class=\"path\"><a href=\"/products/tv.html\">TV</a></span>"));
    }

    @Test
    public void subMenuFromAnotherFileIsShown() throws Exception {
        ExampleServer.Response r = server.get("/index.html");
        // The News link at the top level comes from the sub-menu file that the main menu refers
        // to.
        assertTrue(r.content.contains("class=\"topnav\" href=\"/news/index.html\">News</A>"));
    }
}
