package com.dordavel.xmenu.generators;

import antlr.TokenStreamException;

import com.dordavel.xmenu.HTML;
import com.dordavel.xmenu.HtmlGenerator;
import com.dordavel.xmenu.MenuException;
import com.dordavel.xmenu.util.HtmlParser;
import com.dordavel.xmenu.xslt.XsltcTransformerBase;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Transforms a document with the translet named by <tt>translet-name</tt>, or writes it as XML
 * when none is set, and splits the output into head and body. Subclasses supply the document.
 */
public abstract class AbstractXsltcBodyGenerator extends XsltcTransformerBase implements HtmlGenerator {

    protected abstract Document getDocument(HttpServletRequest request, HtmlGenerator chain)
            throws IOException, ServletException;

    /**
     * The whole output becomes the body when it has no body element.
     */
    public HTML generate(HttpServletRequest request, HtmlGenerator chain) throws IOException, ServletException {
        StringWriter out = new StringWriter();
        try {
            transform(new DOMSource(getDocument(request, chain)), new StreamResult(out), null, null);
        } catch (TransformerException e) {
            throw new ServletException(e);
        } catch (MenuException e) {
            throw new ServletException(e);
        }
        StringWriter head = new StringWriter();
        StringWriter body = new StringWriter();
        try {
            HtmlParser.parse(new StringReader(out.toString()), head, body, null);
        } catch (TokenStreamException e) {
            throw new ServletException(e);
        }
        return body.toString().length() == 0 ? new HTML(null, out.toString())
                : new HTML(head.toString(), body.toString());
    }
}
