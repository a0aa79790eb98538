package com.dordavel.xmenu.generators;

import com.dordavel.xmenu.HtmlGenerator;
import com.dordavel.xmenu.MenuFilter;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

/**
 * This generator processes TOC document according to a specified XSLT
 * stylesheet. This is a table of contents that is built up by the menu filter.
 * Processing by this class is followed by all other processing that is done by
 * any ascendant of AbstractXsltcBodyGenerator.
 */
public class XsltcTocGenerator extends AbstractXsltcBodyGenerator {

    /**
     * Ignores the chain and returns whatever the menu filter stored on the request. The result is
     * null if that attribute was never set.
     */
    protected Document getDocument(HttpServletRequest request,
            HtmlGenerator chain) {
        return (Document) request
                .getAttribute(MenuFilter.MENU_DOCUMENT_ATTRIBUTE);
    }

}
