/*
 * Serves requests through DumpServlet on an embedded server and checks HttpRequestDomSerializer's
 * output three ways: toXML as the response body, dump to a file, and the DOM element filled by
 * requestToDomSerializable. The XML carries method, URI and query string as attributes, then
 * parameters and headers with one item per value. Cookies and request attributes with their class
 * follow, and session attributes appear only when a session exists. The servlet keeps the file and
 * element in static fields so the tests can read them after the response.
 */
package com.dordavel.xmenu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dordavel.xmenu.ExampleServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class HttpRequestDomSerializerTest {
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static ExampleServer server;
    /**
     * Rewritten by each request to /dump; the first test compares it with the response body.
     */
    private static File dumpFile;
    /**
     * Set by the servlet on each request so a test can inspect it after the response.
     */
    private static Element element;

    @BeforeClass
    public static void start() throws Exception {
        dumpFile = new File(folder.getRoot(), "request.xml");
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setContextPath("/");
        context.addServlet(DumpServlet.class, "/dump");
        server = ExampleServer.start(context);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void requestIsWrittenWithoutCreatingASession() throws Exception {
        // The second argument is raw header lines sent with the request; two cookies in one header
        // become two items.
        ExampleServer.Response r = server.get("/dump?a=1&a=2", "X-Test: yes\r\nCookie: crumb=oat; jar=glass\r\n");
        assertEquals(r.content, 200, r.status);
        assertTrue(r.content, r.content.contains("method=\"GET\""));
        assertTrue(r.content.contains("request-uri=\"/dump\""));
        // The & of the query string is escaped inside the attribute.
        assertTrue(r.content.contains("query-string=\"a=1&amp;a=2\""));
        assertTrue(r.content.contains("<parameter name=\"a\"><item>1</item><item>2</item></parameter>"));
        assertTrue(r.content.contains("<header name=\"X-Test\"><item>yes</item></header>"));
        assertTrue(r.content.contains("<cookies><item name=\"crumb\" value=\"oat\"/><item name=\"jar\" value=\"glass\"/></cookies>"));
        assertTrue(r.content.contains("<attribute class-name=\"java.lang.Integer\" name=\"count\">3</attribute>"));
        // The servlet makes no session for this request and serializing must not make one either:
        // there are no session attributes and no Set-Cookie header.
        assertFalse(r.content.contains("session-attribute"));
        assertNull(r.header("Set-Cookie"));
        // The dumped file, read as UTF-8, must equal the response body.
        assertEquals(r.content, new String(Files.readAllBytes(dumpFile.toPath()), "UTF-8"));
        assertEquals("GET", element.getAttribute("method"));
        assertEquals("a", ((Element) element.getElementsByTagName("parameter").item(0)).getAttribute("name"));
    }

    @Test
    public void sessionAttributesAreWritten() throws Exception {
        // session=yes makes the servlet store cart=TV in a new session before serializing.
        ExampleServer.Response r = server.get("/dump?session=yes");
        assertTrue(r.content, r.content.contains("<session-attribute class-name=\"java.lang.String\" name=\"cart\">TV</session-attribute>"));
    }

    public static class DumpServlet extends HttpServlet {
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
            // A session is created only on request, so the first test can check that serializing
            // creates none.
            if (request.getParameter("session") != null) {
                request.getSession().setAttribute("cart", "TV");
            }
            request.setAttribute("count", new Integer(3));
            String xml;
            try {
                // All three outputs come from the same request; any failure is rethrown as
                // ServletException.
                xml = HttpRequestDomSerializer.toXML(request);
                HttpRequestDomSerializer.dump(request, dumpFile);
                // A fresh element named request, kept in a static field for the test.
                element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("request");
                HttpRequestDomSerializer.requestToDomSerializable(request).toDom(element);
            } catch (Exception e) {
                throw new ServletException(e);
            }
            // The charset is set before getWriter so that the writer encodes the XML as UTF-8.
            response.setContentType("text/xml;charset=UTF-8");
            response.getWriter().write(xml);
        }
    }
}
