package com.dordavel.xmenu.generators;

import com.dordavel.xmenu.HtmlGenerator;

import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * An XSLT processor that gets and XML document from an external URL or throung
 * internal menu processing mechanism.
 */
public class XsltcBodyGenerator extends AbstractXsltcBodyGenerator {
    /**
     * When null, getDocument builds the body through the chain instead of reading a URL.
     */
    private String sourceUrl;

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /**
     * This method is called to obtain the body document used by this generator.
     * It uses document specified by the sourceUrl property or, if it is not
     * set, throung the chain.
     * 
     * @param request
     *            current request.
     * @param chain
     *            chain to call to obtain document.
     * @return body document
     */
    protected Document getDocument(HttpServletRequest request,
            HtmlGenerator chain) throws IOException, ServletException {
        try {
            // A new factory and builder are made on every call, so nothing is shared between
            // requests.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities
            factory.setFeature(
                    "http://xml.org/sax/features/external-general-entities",
                    false);
            factory.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities",
                    false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Without a URL, the chain is called with a null second argument and its body is
            // parsed as text. IOException from opening the URL passes through unchanged.
            return builder
                    .parse(sourceUrl == null ? new InputSource(new StringReader(chain
                            .generate(request, null).getBody()))
                            : new InputSource(new URL(sourceUrl).openStream()));
        } catch (ParserConfigurationException e) {
            // Parser setup and parse failures are wrapped, so callers only ever see IOException or
            // ServletException.
            throw new ServletException(e);
        } catch (FactoryConfigurationError e) {
            throw new ServletException(e);
        } catch (MalformedURLException e) {
            throw new ServletException(e);
        } catch (SAXException e) {
            throw new ServletException(e);
        }
    }

}
