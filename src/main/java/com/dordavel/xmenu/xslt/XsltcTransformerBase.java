/*
 * Runs precompiled XSLTC translets from the classpath instead of compiling style sheets at run
 * time. setTransletName splits a full class name; the package goes to the factory and the short
 * name becomes the source.
 */
package com.dordavel.xmenu.xslt;

import com.dordavel.xmenu.MenuException;

import java.io.InputStream;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.apache.xalan.xsltc.trax.TransformerFactoryImpl;

public class XsltcTransformerBase extends AbstractXsltTransformer {
	/**
	 * Static and private, so setLogger on the base does not change the messages logged here.
	 */
	private static Logger logger = Logger
			.getLogger(XsltcTransformerBase.class);

	private String transletName;

	private String transletPackage;

	public XsltcTransformerBase() {
		super();
	}

	public void setTransletName(String transletName) {
		if (transletName == null) {
			this.transletName = null;
			this.transletPackage = null;
			logger.debug(getClass().getName() + ": transletName -> null");
		} else {
			// For example com.x.MenuTranslet gives name MenuTranslet and package com.x.
			int idx = transletName.lastIndexOf('.');
			if (idx == -1) {
				this.transletName = transletName;
			} else {
				this.transletName = transletName.substring(idx + 1);
				this.transletPackage = transletName.substring(0, idx);
			}
			logger.debug(getClass().getName() + ": transletName -> "
					+ this.transletName);
			logger.debug(getClass().getName() + ": transletPackage -> "
					+ this.transletPackage);
		}
	}

	/**
	 * With no translet name, any configured style sheet is rejected; with neither set, null makes
	 * the base use an identity transformer.
	 */
	protected Source getSource() throws MenuException {
		if (transletName == null) {
			InputStream is = getStyleSheetAsStream();
			if (is != null) {
				throw new UnsupportedOperationException(
						"Runtime compilation is not supported");
			}
		}
		return transletName == null ? null : new StreamSource(
				transletName);
	}

	protected TransformerFactory createTransformerFactory() {
		TransformerFactory tf = new TransformerFactoryImpl();
		tf.setAttribute("use-classpath", Boolean.TRUE);
		if (transletPackage != null) {
			tf.setAttribute("package-name", transletPackage);
		}
		return tf;
	}
}
