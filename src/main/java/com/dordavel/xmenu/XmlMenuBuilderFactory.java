/*
 * Produces a DomMenuBuilder from an XML document parsed anew on each newMenuBuilder call. The
 * document is read either from a URL or from a servlet-context resource through the filter
 * configuration. As in XmlItemBuilderFactory, the setters keep uri and url mutually exclusive.
 */
package com.dordavel.xmenu;

import com.dordavel.config.ConfigurationException;

import java.io.IOException;
import java.net.URL;

import javax.servlet.FilterConfig;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XmlMenuBuilderFactory implements MenuBuilderFactory {
	private FilterConfig filterConfig;
	private String uri;
	private String url;
	private String baseURI;

	public XmlMenuBuilderFactory() {
	}

	/**
	 * Ends in MenuException when neither source is configured or when a uri is given without a
	 * filter configuration. SAX, I/O and parser-configuration errors are wrapped in MenuException
	 * too.
	 */
	public MenuBuilder newMenuBuilder() throws MenuException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document;
			if (url != null) {
				// A malformed url surfaces here as a MalformedURLException. That is an
				// IOException, so the IOException handler wraps it.
				document = builder.parse(new URL(url).openStream());
			} else if (uri != null && filterConfig != null) {
				document = builder.parse(filterConfig.getServletContext().getResourceAsStream(uri));
			} else {
				throw new MenuException("Not configured. Either 'uri' or 'url' parameters must be set");
			}
			// The builder gets the document's root element, the filter configuration and a
			// CachedXPathAPI of its own.
			return new DomMenuBuilder(document.getDocumentElement(), filterConfig, new CachedXPathAPI());
		} catch (SAXException e) {
			throw new MenuException(e);
		} catch (IOException e) {
			throw new MenuException(e);
		} catch (ParserConfigurationException e) {
			throw new MenuException(e);
		}
	}

	public void setFilterConfig(FilterConfig filterConfig) {
		this.filterConfig = filterConfig;
	}

	public void setBaseURI(String baseURI) {
		this.baseURI = baseURI;
	}

	/**
	 * Only a non-null url blocks this setter, so uri may be reset freely before a url is chosen.
	 */
	public void setUri(String uri) throws ConfigurationException {
		if (url != null) {
			throw new ConfigurationException("Illegal state: URL already set");
		}
		this.uri = uri;
	}

	public void setUrl(String url) throws ConfigurationException {
		if (uri != null) {
			throw new ConfigurationException("Illegal state: URI already set");
		}
		this.url = url;
	}

}
