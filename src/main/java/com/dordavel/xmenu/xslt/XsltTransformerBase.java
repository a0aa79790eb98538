/*
 * Standard JAXP variant: the default factory plus the style sheet stream from the configured
 * location, or null so the base falls back to an identity copy.
 */
package com.dordavel.xmenu.xslt;

import com.dordavel.xmenu.MenuException;

import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

public class XsltTransformerBase extends AbstractXsltTransformer {

	protected TransformerFactory createTransformerFactory() {
		return TransformerFactory.newInstance();
	}

	protected Source getSource() throws MenuException {
		InputStream is = getStyleSheetAsStream();
		return is == null ? null : new StreamSource(is);
	}
}
