/*
 * Renders a request- or session-scoped object as XSLT output. processRequest reads a scope, an
 * attribute name and a style name from the path info, serializes the attribute under a new
 * "response" root element, and hands that document to the TransformCommand cached for the style.
 * Init parameters set the prefix and suffix that turn a style name into a stylesheet URI, and can
 * name the request-context key that supplies stylesheet parameters. All request threads share the
 * transformers map, which is read and changed only under the servlet's monitor: in getTransformer,
 * and when a failed command removes itself.
 */
package com.dordavel.xmenu;

import com.dordavel.config.Context;
import com.dordavel.metrics.MeasurementCategoryFactory;
import com.dordavel.metrics.TimeIntervalCategory;
import com.dordavel.xmenu.xslt.AbstractXsltTransformer;
import com.dordavel.xmenu.xslt.XsltTransformerBase;
import com.dordavel.xml.dom.CompositeDomSerializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StylingServlet extends HttpServlet {
    /**
     * One TransformCommand per style path, created on first use and kept for the servlet's
     * lifetime unless its stylesheet can't be read. Accessed only under the servlet's lock.
     */
    private Map                transformers    = new HashMap();
    /**
     * Prepended to the style name to form the stylesheet URI; the "style-prefix" init parameter
     * replaces it.
     */
    private String             stylePrefix     = "/";
    /**
     * Appended to the style name; the "style-suffix" init parameter replaces it. With both
     * defaults, "menu/main" becomes "/menu/main.xsl".
     */
    private String             styleSuffix     = ".xsl";
    /**
     * Key looked up in the RequestContext for stylesheet parameters; while it is null, the
     * default, getSetParametersCallback always returns null.
     */
    protected String           parameterizer;
    private static final Logger logger         = Logger.getLogger(StylingServlet.class);
    /**
     * Times each transform, recorded per resolved stylesheet URI under a category named after this
     * class plus ".transform".
     */
    private static final TimeIntervalCategory ttic = MeasurementCategoryFactory.
                                                     getTimeIntervalCategory(
                                                        StylingServlet.class.getName() + ".transform");

    protected static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException, FactoryConfigurationError {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }

    protected CompositeDomSerializer getDomSerializer() {
        return CompositeDomSerializer.getThreadInstance();
    }

    /**
     * Each of the three init parameters overrides its field only when present, and each override
     * is written to the servlet context log.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        config.getServletContext().log("[" + getClass().getName() + "] Initialization");
        String initParameter = config.getInitParameter("style-prefix");
        if (initParameter != null) {
            stylePrefix = initParameter;
            config.getServletContext().log("style-prefix=" + stylePrefix);
        }
        initParameter = config.getInitParameter("style-suffix");
        if (initParameter != null) {
            styleSuffix = initParameter;
            config.getServletContext().log("style-suffix=" + styleSuffix);
        }
        initParameter = config.getInitParameter("parameterizer");
        if (initParameter != null) {
            parameterizer = initParameter;
            config.getServletContext().log("parameterizer=" + parameterizer);
        }
    }
    protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        processRequest(request, response);
    }

    protected void processRequest(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
        String  pathInfo = request.getPathInfo();
        logger.debug("Serving " + pathInfo);
        try {
            if (pathInfo == null) {
                // A request mapped with no path info has nothing to resolve and gets 404.
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "Invalid style path: " + pathInfo);
                return;
            }
            // The limit of 4 keeps any further slashes in the style name.
            // "/session/cart/menu/main" splits into "", "session", "cart" and "menu/main", while
            // "/session/cart" yields only three parts and gets 404.
            String[] path = pathInfo.split("/", 4);
            // A style name with a ".." segment, written with either slash kind, is rejected before
            // it is joined with stylePrefix.
            if (path.length != 4 || !isStyleNameInPrefix(path[3])) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "Invalid style path: " + pathInfo);
                return;
            }
            Object   o    = null;
            // path[1] picks the scope and path[2] the attribute name. A scope other than "session"
            // or "request" gets 404, while a missing attribute in a valid scope becomes a
            // ServletException instead.
            if ("session".equals(path[1])) {
                // getSession() creates a session when none exists, so a request without one ends
                // in the not-found exception below.
                o = request.getSession().getAttribute(path[2]);
                if (o == null) {
                    throw new ServletException("Session attribute '" + path[2] + "' not found");
                }
            } else if ("request".equals(path[1])) {
                o = request.getAttribute(path[2]);
                if (o == null) {
                    throw new ServletException("Request attribute '" + path[2] + "' not found");
                }
            } else {
                response.sendError(HttpServletResponse.SC_NOT_FOUND, "Invalid path: " + pathInfo);
                return;
            }
            Document doc = newDocumentBuilder().newDocument();
            Element  re  = doc.createElement("response");
            doc.appendChild(re);
            // This thread's serializer instance turns the attribute into DOM nodes under the
            // "response" root, so every stylesheet sees the same root element.
            getDomSerializer().toDomSerializable(o).toDom(re);
            // The cache key is the raw style name path[3], not the resolved URI.
            getTransformer(path[3]).transform(doc, getSetParametersCallback(request, path[3]), response);
        } catch (ParserConfigurationException e) {
            throw new ServletException(e);
        }
    }

    /**
     * Splits on '/' after mapping '\\' to '/', so "a\\..\\b" is caught as well as "a/../b". A name
     * like "a..b" passes, because only whole segments are compared.
     */
    private static boolean isStyleNameInPrefix(final String styleName) {
        String[] segments = styleName.replace('\\', '/').split("/");
        for (int i = 0; i < segments.length; i++) {
            if ("..".equals(segments[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up the parameterizer key in the request's context. A callback found there applies to
     * every style. A Context found there is asked for the callback stored under styleName.
     * Anything else is logged as a warning. Returns null when parameterizer is unset, when nothing
     * is found, or when the found object has the wrong type.
     */
    protected AbstractXsltTransformer.SetParametersCallback getSetParametersCallback(final HttpServletRequest request, final String styleName) {
        AbstractXsltTransformer.SetParametersCallback spc = null;
        if (parameterizer != null) {
            Object p = new RequestContext(request).get(parameterizer);
            if (p instanceof AbstractXsltTransformer.SetParametersCallback) {
                spc = (AbstractXsltTransformer.SetParametersCallback)p;
            } else if (styleName != null && p instanceof Context) {
                final Object pp = ((Context)p).get(styleName);
                if (pp instanceof AbstractXsltTransformer.SetParametersCallback) {
                    spc = (AbstractXsltTransformer.SetParametersCallback)pp;
                } else if (pp != null) {
                    logger.warn("Cannot parameterize stylesheet '" + styleName + "': " + pp.getClass().getName() + " does not implement " + AbstractXsltTransformer.SetParametersCallback.class.getName());
                }
            } else if (p != null) {
                logger.warn("Cannot parameterize stylesheet '" + styleName + "': " + p.getClass().getName() + " does not implement " + AbstractXsltTransformer.SetParametersCallback.class.getName());
            }
        }
        return spc;
    }

    /**
     * Synchronized on the servlet so that two requests for a new style can't both create and store
     * a command; later requests get the same instance.
     */
    protected synchronized TransformCommand getTransformer(final String path) {
        TransformCommand command = (TransformCommand) transformers.get(path);
        if (command == null) {
            command = new TransformCommand(path);
            transformers.put(path, command);
        }
        return command;
    }

    /**
     * Holds one configured transformer for one stylesheet URI; only getTransformer creates it.
     */
    protected class TransformCommand {
        private String                                   style;
        AbstractXsltTransformer transformer;

        TransformCommand(String path) {
            // With defaults, path "menu/main" gives "/menu/main.xsl". A null path leaves style
            // null and the transformer without a URI.
            style = path == null ? null : stylePrefix + path + styleSuffix;
            logger.debug("New transformer: " + style);
            transformer = new XsltTransformerBase();
            transformer.setServletContext(getServletContext());
            if (style != null) {
                transformer.setUri(style);
            }
        }
        /**
         * Output goes to the response writer, and the transformer sets the response content type
         * through the callback. Each checked failure is rethrown as a ServletException.
         */
        public void transform(final Document doc, final AbstractXsltTransformer.SetParametersCallback spc, final HttpServletResponse response) throws ServletException {
            long start = ttic.getTime();
            try {
                transformer.transform(new DOMSource(doc),
                                   new StreamResult(response.getWriter()),
                                   new AbstractXsltTransformer.SetContentTypeCallBack() {
                                       public void setContentType(final String contentType) {
                                           response.setContentType(contentType);
                                       }
                                   },
                                   spc);
            } catch (FactoryConfigurationError e) {
                throw new ServletException(e);
            } catch (MenuException e) {
                // A style without a stylesheet is not kept.
                synchronized (StylingServlet.this) {
                    // values().remove drops the map entry whose value is this command, so the next
                    // request for the same style builds a new TransformCommand and tries the
                    // stylesheet again. It takes the same lock as getTransformer.
                    transformers.values().remove(this);
                }
                throw new ServletException(e);
            } catch (TransformerException e) {
                throw new ServletException(e);
            } catch (IOException e) {
                throw new ServletException(e);
            } finally {
                // Runs in finally, so failed transforms are timed too.
                ttic.addInterval(style, start);
            }
        }
    }
}
