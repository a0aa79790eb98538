/*
 * Checks what becomes of a page's own content: parsing into head and body, expansion of ${...}
 * expressions and the body generators. start wraps MenuFilter in an outer filter that, after the
 * chain, appends "HEAD=" and the text of the menu document's first head element, so a test can see
 * what the parse setting put there. Other tests use ExpandingFilter alone, the full example
 * application, XsltcBodyGenerator without a server, a temporary folder as resource base, and
 * ExpandingServletOutputStream.main with System.out captured.
 */
package com.dordavel.xmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dordavel.xmenu.generators.XsltcBodyGenerator;
import com.dordavel.xmenu.xslt.AbstractXsltTransformer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * What becomes of a page's own content: parsing, expansion and body generators.
 */
public class PageContentTest {
    /**
     * Path to the example's own menu file, passed to addMenuFilter as it is.
     */
    private static final String MENU = ExampleServer.WEBAPP + "/WEB-INF/menu.xml";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ExampleServer server;

    @After
    public void stop() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The example's pages under MenuFilter; after the menu a filter writes the head that the menu
     * document holds.
     */
    private ExampleServer start(String menu, String parse) throws Exception {
        ServletContextHandler context = ExampleServer.context();
        // Added before addMenuFilter, so it wraps MenuFilter and writes after the menu page is
        // complete, which is why the tests check what the page ends with.
        context.addFilter(new FilterHolder(new Filter() {
            public void init(FilterConfig filterConfig) {
            }

            public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
                chain.doFilter(request, response);
                // The outer filter runs on the same request, so the document attribute MenuFilter
                // set is there after the chain returns.
                NodeList heads = ((Document) request.getAttribute(MenuFilter.MENU_DOCUMENT_ATTRIBUTE)).getElementsByTagName("head");
                response.getWriter().write("HEAD=" + heads.item(0).getTextContent());
            }

            public void destroy() {
            }
        }), "/*", EnumSet.of(DispatcherType.REQUEST));
        // Overrides the "yes" that addMenuFilter sets.
        ExampleServer.addMenuFilter(context, menu).setInitParameter("parse", parse);
        return server = ExampleServer.start(context);
    }

    @Test
    public void parseSplitsPageIntoHeadAndBody() throws Exception {
        start(MENU, "yes");
        String page = server.get("/index.html").content;
        assertTrue(page.contains("<h1>Welcome to Acme</h1>"));
        // With parse on, the page's own Body tag is stripped and only its inner content goes into
        // the menu.
        assertFalse(page.contains("<Body"));
        // The head's markup ends up in the menu document as text.
        assertTrue(page.endsWith("HEAD=<title>Welcome</title><meta name=\"author\" content=\"Acme\">"));
        page = server.get("/products/radio.html").content;
        // A page with no body tag is taken whole as the body, and its head stays empty.
        assertTrue("a fragment is kept whole", page.contains("<HR><h2>Our radio</h2>\n<p>A fragment without a body tag.</p>\n"));
        assertTrue(page.endsWith("HEAD="));
        server.stop();
        start(MENU, "no");
        page = server.get("/index.html").content;
        // With parse off the whole page, Head and Body tags included, is placed in the menu
        // unchanged.
        assertTrue(page.contains("<Head><title>Welcome</title><meta name=\"author\" content=\"Acme\"></Head>\n<Body bgcolor=\"#ffffff\">"));
        assertTrue(page.endsWith("HEAD="));
    }

    @Test
    public void expandingFilterReplacesExpressions() throws Exception {
        // A bare context with no resource base and no MenuFilter, to test ExpandingFilter on its
        // own.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addFilter(ExpandingFilter.class, "/*", null);
        context.addServlet(new ServletHolder(new HttpServlet() {
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
                request.setAttribute("r", "R");
                // This value refers to itself, so expanding it can never end.
                request.setAttribute("loop", "(${request:loop})");
                request.getSession().setAttribute("s", "S");
                String text = request.getParameter("loop") != null ? "${request:loop}"
                        : "${param:q}|${multiparam:tag}|${request:r}|${session:s}|${none:x}|$$|${param:missing}|$5";
                // Both the stream and the writer path must expand the same way.
                if (request.getParameter("stream") != null) {
                    OutputStream out = response.getOutputStream();
                    out.write(text.getBytes("UTF-8"));
                    out.flush();
                } else {
                    Writer out = response.getWriter();
                    out.write(text);
                    out.flush();
                }
            }
        }), "/page");
        server = ExampleServer.start(context);
        String expected = "tv|a b|R|S|${none:x}|$|${param:missing}|$5";
        assertEquals(expected, server.get("/page?q=tv&tag=a&tag=b").content);
        assertEquals(expected, server.get("/page?q=tv&tag=a&tag=b&stream").content);
        // The circular reference fails the request with 500 on both paths.
        assertEquals(500, server.get("/page?loop").status);
        ExampleServer.Response r = server.get("/page?loop&stream");
        assertEquals(500, r.status);
        assertTrue(r.content.contains("Circular reference: request:loop"));
    }

    @Test
    public void navigatorAnswersPathAndIdExpressions() throws Exception {
        server = ExampleServer.example();
        String page = server.get("/index.html").content;
        // Path and id expressions in the home page become links with the items' hrefs and titles.
        assertTrue(page.contains("Our best item: <a href=\"/products/tv.html?from=home\">the TV</a>, "
                + "<a href=\"/cart.html\" title=\"Add to cart\">Buy</a>."));
        assertTrue(page.contains("All about <a href=\"/products/tv.html\">TV</a>."));
        assertTrue(server.get("/products/tv.html").content.contains(
                "Part of products, beside radio, at /products/tv.html; not in the menu: ${xmenu:path:/nothing.href}."));
    }

    @Test
    public void bodyGenerators() throws Exception {
        File source = folder.newFile("source.xml");
        // The body holds the paragraph as escaped text, which the generator is expected to write
        // out as markup.
        MenuConfigurationTest.write(source, "<menu title=\"Doc\"><body>&lt;p&gt;From the source&lt;/p&gt;</body></menu>");
        // The hidden cart item gets a body generator with a translet and the source file's URL,
        // and a toc-body-generator is placed just before the excluded collection.
        File menu = MenuConfigurationTest.menu(folder, "", new String[] {
            "<item id=\"cart\" hidden=\"yes\">Cart</item>",
            "<item id=\"cart\" hidden=\"yes\">Cart<body-generator class=\"com.dordavel.xmenu.generators.XsltcBodyGenerator\""
                + " translet-name=\"com.dordavel.xmenu.render.translets.PrintTranslet\" source-url=\"" + source.toURI() + "\"/></item>",
            "<excluded-resource-collection>",
            "<toc-body-generator class=\"com.dordavel.xmenu.generators.XsltcTocGenerator\"/><excluded-resource-collection>"});
        start(menu.getPath(), "yes");
        // an item with sub-items shows the menu document, here as XML
        assertTrue(server.get("/products/index.html").content.contains(
                "<match-path><item id=\"xmenu\"/><item id=\"products\"/></match-path></menu>"));
        // without a translet the page's XML is the body
        assertTrue(server.get("/catalog.xml").content.contains(
                "<HR><?xml version=\"1.0\" encoding=\"UTF-8\"?><catalog><product id=\"tv\">TV</product>"));
        // The cart page's body is the source's body, with its escaped text written out as markup.
        assertTrue(server.get("/cart.html").content.contains("<p>From the source</p>"));
    }

    /**
     * The renderer sets the menu page's content type through the callback, on every call: a
     * page's own type (application/xml) must not stay on a thread's later pages.
     */
    @Test
    public void contentTypeIsSetOnEveryTransform() throws Exception {
        // Records each content type the transformer passes to the callback, in call order.
        final List types = new ArrayList();
        AbstractXsltTransformer.SetContentTypeCallBack callback = new AbstractXsltTransformer.SetContentTypeCallBack() {
            public void setContentType(String contentType) {
                types.add(contentType);
            }
        };
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        document.appendChild(document.createElement("page"));
        XsltcBodyGenerator generator = new XsltcBodyGenerator();
        // Two calls on one generator, each with its own output, with nothing between them.
        generator.transform(new DOMSource(document), new StreamResult(new StringWriter()), callback, null);
        generator.transform(new DOMSource(document), new StreamResult(new StringWriter()), callback, null);
        // Both calls report text/xml, so the first call's type is set again on the second.
        assertEquals(Arrays.asList(new String[] {"text/xml", "text/xml"}), types);
    }

    /**
     * A UTF-8 XML page that Jetty serves as application/xml, with no charset, behind
     * XsltcBodyGenerator, and a UTF-8 HTML page.
     */
    @Test
    public void utf8PagesKeepTheirText() throws Exception {
        // Both pages hold é and the euro sign, which change when misread in another charset.
        MenuConfigurationTest.write(folder.newFile("catalog.xml"),
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><feed><entry>Caf\u00e9 open, coffee \u20ac2</entry></feed>");
        MenuConfigurationTest.write(folder.newFile("index.html"), "<p>Caf\u00e9 costs \u20ac5</p>");
        File menu = MenuConfigurationTest.menu(folder, "", new String[] {
            "<item-builder-factory class=\"com.dordavel.xmenu.XmlItemBuilderFactory\" uri=\"/WEB-INF/news.xml\"/>", ""});
        ServletContextHandler context = ExampleServer.context();
        // Overrides the example's resource base set by context(), so the pages come from the
        // temporary folder.
        context.setResourceBase(folder.getRoot().getPath());
        ExampleServer.addMenuFilter(context, menu.getPath());
        server = ExampleServer.start(context);
        assertTrue(text(server.get("/catalog.xml")).contains("<entry>Caf\u00e9 open, coffee \u20ac2</entry>"));
        assertTrue(text(server.get("/index.html")).contains("<p>Caf\u00e9 costs \u20ac5</p>"));
    }

    /**
     * The content as a browser reads it, in the charset of its content type.
     */
    private static String text(ExampleServer.Response response) throws IOException {
        // The Content-Type must end with its charset parameter; "text/html;charset=utf-8" gives
        // utf-8.
        String type = response.header("Content-Type");
        // Encoding to ISO-8859-1 gives back one byte per char, which recovers the raw bytes when
        // each char of content stands for one byte.
        return new String(response.content.getBytes("ISO-8859-1"), type.substring(type.indexOf("charset=") + 8));
    }

    @Test
    public void expandingStreamMainPrintsItsSample() throws Exception {
        // Kept so the finally block can restore it even if main throws, which keeps later tests
        // printing to the real output.
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes));
        try {
            ExpandingServletOutputStream.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // The sample's expressions are printed unchanged, including the unfinished ${zz.
        assertEquals("Simple ${a[1].length()} test ${zz", bytes.toString());
    }
}
