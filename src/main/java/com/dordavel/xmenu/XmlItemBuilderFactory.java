/*
 * Produces a DomItemBuilder from an XML document that each newItemBuilder call parses afresh. The
 * document comes either from a URL or from a servlet-context resource reached through the filter
 * configuration. The setters only store values, which are passed unchanged to the builder. uri and
 * url exclude each other: whichever is set first, non-null, makes setting the other throw.
 */
package com.dordavel.xmenu;

import com.dordavel.config.ConfigurationException;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.FilterConfig;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XmlItemBuilderFactory implements ItemBuilderFactory {
	private static final Logger logger = Logger.getLogger(XmlItemBuilderFactory.class);
	private FilterConfig filterConfig;
	private String uri;
	private String url;
	private String defaultUriPrefix;
	private String defaultUriSuffix;
	private String id;
	private ItemBuilder parent;
	private int insertOrder;
	private String baseURI;
	private int order;
	private HtmlGenerator tocBodyGenerator;

	public XmlItemBuilderFactory() {
	}

	public void setDefaultUriPrefix(String defaultUriPrefix) {
		this.defaultUriPrefix = defaultUriPrefix;
	}

	public void setDefaultUriSuffix(String defaultUriSuffix) {
		this.defaultUriSuffix = defaultUriSuffix;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Fails with MenuException when neither source is configured, when a uri is given without a
	 * filter configuration, or when the resource is missing. Malformed-URL, SAX, I/O and
	 * parser-configuration errors are wrapped in MenuException too.
	 */
	public ItemBuilder newItemBuilder() throws MenuException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document;
			// url is checked first, though the setters already keep both from being non-null at
			// once.
			if (url != null) {
				logger.debug("Creating new item builder for URL '"+url);
				document = builder.parse(new URL(url).openStream());
			} else if (uri != null && filterConfig != null) {
				logger.debug("Creating new item builder for URI '"+uri);
				InputStream in = filterConfig.getServletContext().getResourceAsStream(uri);
	            // ServletContext.getResourceAsStream returns null when no resource exists at the
	            // path; that case is reported as a MenuException naming the uri.
	            if (in == null) {
	            	throw new MenuException("Resource not found: "+uri);
	            }
				document = builder.parse(in);
			} else {
				throw new MenuException("Not configured. Either 'uri' or 'url' parameters must be set");
			}
			// Every configured value, including unset nulls, goes straight to the builder, along
			// with a CachedXPathAPI created for that builder alone.
			return new DomItemBuilder(document.getDocumentElement(), baseURI, defaultUriPrefix, defaultUriSuffix, id, order, insertOrder, filterConfig, parent, new CachedXPathAPI(), tocBodyGenerator, null);
		} catch (MalformedURLException e) {
			throw new MenuException(e);
		} catch (SAXException e) {
			throw new MenuException(e);
		} catch (IOException e) {
			throw new MenuException(e);
		} catch (ParserConfigurationException e) {
			throw new MenuException(e);
		}
	}

	public void setParent(ItemBuilder parent) {
		this.parent = parent;
	}

	public void setInsertOrder(int insertOrder) {
		this.insertOrder = insertOrder;
	}

	public void setBaseURI(String baseURI) {
		this.baseURI = baseURI;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setTocBodyGenerator(HtmlGenerator tocBodyGenerator) {
		this.tocBodyGenerator = tocBodyGenerator;
	}

	public void setFilterConfig(FilterConfig filterConfig) {
		this.filterConfig = filterConfig;
	}

	/**
	 * Only a non-null url blocks this setter, so the uri can be replaced any number of times
	 * before a url is set.
	 */
	public void setUri(String uri) throws ConfigurationException {
		if (url != null) {
			throw new ConfigurationException("Illegal state: URL already set");
		}
		this.uri = uri;
	}

	/**
	 * Only a non-null uri blocks this setter, so the url can be replaced any number of times
	 * before a uri is set.
	 */
	public void setUrl(String url) throws ConfigurationException {
		if (uri != null) {
			throw new ConfigurationException("Illegal state: URI already set");
		}
		this.url = url;
	}

}
