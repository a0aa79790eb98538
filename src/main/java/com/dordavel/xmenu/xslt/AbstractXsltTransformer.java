/*
 * Runs an XSLT transformation, or an identity copy when no style sheet is found, reusing one
 * Transformer per thread. The first transform on a thread builds its transformer, from the shared
 * compiled templates if present, otherwise from the subclass's createTransformerFactory and
 * getSource. Subclasses build getSource on getStyleSheetAsStream, which reads the location set
 * through setUrl, setUri or setResource, so those setters must run before the first transform.
 */
package com.dordavel.xmenu.xslt;

import com.dordavel.xmenu.MenuException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

import org.apache.log4j.Logger;

/**
 * Base for XSLT transformers. Compiled templates are shared, transformers are
 * kept one per thread. Without a style sheet the source is copied as XML.
 */

public abstract class AbstractXsltTransformer {
	/**
	 * Holds each thread's Transformer, since a JAXP Transformer must not be used by two threads at
	 * once while Templates may be shared.
	 */
	private ThreadLocal transformerTL = new ThreadLocal();

	private Templates templates;

	protected Logger logger = Logger.getLogger(AbstractXsltTransformer.class);

	private ServletContext servletContext;

	private String url;

	private String uri;

	private String resource;

	public AbstractXsltTransformer() {
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public void setFilterConfig(FilterConfig filterConfig) {
		if (filterConfig != null)
			servletContext = filterConfig.getServletContext();
	}

	public void setServletContext(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	protected abstract TransformerFactory createTransformerFactory();

	protected abstract Source getSource() throws MenuException;

	public void transform(Source source, Result result,
			SetContentTypeCallBack setContentTypeCallBack,
			SetParametersCallback setParametersCallback)
			throws TransformerException, MenuException {
		// The content type is set on every call: text/html with a style sheet, text/xml without.
		Transformer transformer = (Transformer) transformerTL.get();
		try {
			if (transformer == null) {
				// Templates stay null in identity mode, so every new thread calls the factory and
				// getSource again and reopens the style sheet location.
				if (templates == null) {
					TransformerFactory tf = createTransformerFactory();
					Source styleSource = getSource();
					if (styleSource == null) {
						if (logger != null) {
							logger.debug("XML, style not found)");
						}
						transformer = tf.newTransformer();
					} else {
						if (logger != null) {
							logger.debug("HTML");
						}
						templates = tf.newTemplates(styleSource);
						transformer = templates.newTransformer();
					}
				} else {
					transformer = templates.newTransformer();
				}
				// Cached even in identity mode, so later calls on this thread skip all setup.
				transformerTL.set(transformer);
			}
			if (setContentTypeCallBack != null) {
				setContentTypeCallBack.setContentType(templates == null ? "text/xml" : "text/html");
			}
			if (setParametersCallback != null) {
				setParametersCallback.setParameters(transformer);
			}
			transformer.transform(source, result);
		} finally {
			// Cleared in finally so parameters from one call never carry into the next call on
			// this thread. An identity transformer uses none, and XSLTC's fails to clear them.
			if (transformer != null && templates != null)
				transformer.clearParameters();
		}
	}

	public interface SetContentTypeCallBack {
		public void setContentType(String contentType);
	}

	public interface SetParametersCallback {
		public void setParameters(Transformer transformer);
	}

	/**
	 * Precedence is url, then uri, then resource: with url and resource both set, only url is
	 * read. Returns null when none is set or when uri is set without a servlet context; a missing
	 * uri or resource throws MenuException, and an IOException from opening the URL is wrapped in
	 * one.
	 */
	protected InputStream getStyleSheetAsStream() throws MenuException {
		try {
			InputStream result;
			if (url != null) {
				result = new URL(url).openStream();
			} else if (uri != null) {
				if (servletContext == null) {
					if (logger != null) {
						logger.warn("servletContext is null");
					}
					result = null;
				} else {
					result = servletContext.getResourceAsStream(uri);
					if (result == null)
						throw new MenuException("Resource not found: " + uri);
				}
			} else if (resource != null) {
				result = getClass().getClassLoader().getResourceAsStream(
						resource);
				if (result == null)
					throw new MenuException("Resource not found: " + resource);
			} else {
				result = null;
			}
			return result;
		} catch (IOException e) {
			throw new MenuException(e);
		}
	}
}
