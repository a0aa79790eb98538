/*
 * Holds a menu's layout settings on top of the item tree it inherits and turns them into a DOM
 * document for rendering. The document is built lazily the first time it is needed, by writing the
 * item tree and these settings under a root menu element, and is then kept and reused. setHTML and
 * setMatchPath add or replace head, body and match-path children, and getDocument fills each
 * query-template element's query attribute from the current request. render picks a Renderer by a
 * request parameter and hands this menu to it. copy gives a menu that reuses the settings but
 * builds a fresh document.
 */
package com.dordavel.xmenu;

import com.dordavel.CarryOverException;
import com.dordavel.config.PropertyParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;

public class Menu extends Item implements Cloneable {
    static Logger logger = Logger.getLogger(Menu.class);

    /**
     * Elements carrying a query-template attribute, collected once by buildDocument so that
     * getDocument need not search the tree on every request.
     */
    private Collection templates;
    private String height;
    private String width;
    private Collection palette = new LinkedList();
    private String expandMode;
    private String itemWidth;
    private String leftMenuLevel;
    private String principalName;
    private String rendererNameParameter;
    private Map renderers;


    /**
     * Built lazily by buildDocument and then handed out by getDocument, so every caller sees the
     * same instance.
     */
    private Document document;
    private String created;

    /**
     * These three cache children of the root element so that repeated calls replace their content
     * instead of appending duplicates.
     */
    private Element headElement;
    private Element bodyElement;
    private Element matchPathElement;
    /**
     * Made from the class name plus a suffix, so it cannot clash with keys from other classes.
     */
    public static final String PRINCIPAL_ATTRIBUTE = Menu.class.getName() + ":PRINCIPAL";

    public Menu() {
        // Creation time shifted from local time to GMT
        long ctm = System.currentTimeMillis();
        // Subtracting the zone offset at that instant makes the default-zone formatter print GMT
        // wall time: with an offset of +2 hours, a local 14:00 becomes 12:00.
        Date cd = new Date(ctm - TimeZone.getDefault().getOffset(ctm));
        // Day and month names follow the default locale; the result reads as abbreviated day, day,
        // month, year and 24-hour time, with " GMT" appended.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss");
        created = sdf.format(cd) + " GMT";
    }

    /**
     * A copy that shares the items and settings and builds a document of its own.
     */
    Menu copy() {
        try {
            // The clone is shallow, so it keeps the same palette list and renderers map as the
            // original.
            Menu ret = (Menu) clone();
            // With document null, the copy's buildDocument makes its own tree, which also resets
            // body, match path and templates; headElement is not reset there, so it is cleared
            // here to keep the copy from writing into the original's head.
            ret.document = null;
            ret.headElement = null;
            return ret;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }

    public String getPrincipalName() {
        return principalName;
    }

    public void setPrincipalName(String principalName) {
        this.principalName = principalName;
    }

    public String getExpandMode() {
        return expandMode;
    }

    public void setExpandMode(String expandMode) {
        this.expandMode = expandMode;
    }

    public String getItemWidth() {
        return itemWidth;
    }

    public void setItemWidth(String itemWidth) {
        this.itemWidth = itemWidth;
    }

    public String getLeftMenuLevel() {
        return leftMenuLevel;
    }

    public void setLeftMenuLevel(String leftMenuLevel) {
        this.leftMenuLevel = leftMenuLevel;
    }


    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }


    public void toDom(Element holder) {
        super.toDom(holder);
        // Each setting becomes an attribute only when set, so unset values are absent rather than
        // empty.
        if (width != null) holder.setAttribute("width", width);
        if (height != null) holder.setAttribute("height", height);
        if (leftMenuLevel != null) holder.setAttribute("left-menu-level", leftMenuLevel);
        if (itemWidth != null) holder.setAttribute("item-width", itemWidth);
        if (expandMode != null) holder.setAttribute("expand-mode", expandMode);
        if (rendererNameParameter != null) holder.setAttribute("renderer-name-parameter", rendererNameParameter);
        if (principalName != null) holder.setAttribute("principal-name", principalName);
        // One color child per palette entry, in the list's order, using each entry's toString.
        if (!palette.isEmpty()) {
            Element paletteElement = holder.getOwnerDocument().createElement("palette");
            holder.appendChild(paletteElement);
            for (Iterator pit = palette.iterator(); pit.hasNext();) {
                Element colorElement = holder.getOwnerDocument().createElement("color");
                colorElement.appendChild(holder.getOwnerDocument().createTextNode(pit.next().toString()));
                paletteElement.appendChild(colorElement);
            }

        }
    }

    public void setPalette(Collection palette) {
        // Entries are copied into this menu's own list; passing null just empties it.
        this.palette.clear();
        if (palette != null) this.palette.addAll(palette);
    }

    void setHTML(HTML html) throws MenuException {
        // A null argument returns before the document is built and leaves any earlier head and
        // body untouched.
        if (html == null) return;
        buildDocument();
        if (bodyElement == null) {
            bodyElement = document.createElement("body");
            document.getDocumentElement().appendChild(bodyElement);
        } else {
            clean(bodyElement);
        }
        // Body and head are stored as text nodes, not parsed into elements.
        if (html.getBody() != null) bodyElement.appendChild(document.createTextNode(html.getBody()));
        if (headElement == null) {
            headElement = document.createElement("head");
            document.getDocumentElement().appendChild(headElement);
        } else
            clean(headElement);
        if (html.getHead() != null) headElement.appendChild(document.createTextNode(html.getHead()));
    }

    /**
     * Removes children from the front until none remain, leaving the element itself in place.
     */
    public static void clean(Element element) {
        Node child;
        while ((child = element.getFirstChild()) != null) {
            element.removeChild(child);
        }
    }

    void setMatchPath(Collection matchPath) throws MenuException {
        // An empty or null path returns early, so a match-path written by an earlier call stays in
        // the document.
        if (matchPath == null || matchPath.isEmpty()) return;
        buildDocument();
        if (matchPathElement == null) {
            matchPathElement = document.createElement("match-path");
            document.getDocumentElement().appendChild(matchPathElement);
        } else
            clean(matchPathElement);
        for (Iterator it = matchPath.iterator(); it.hasNext();) {
            Object id = it.next();
            if (id != null) {
                Element matchPathEntryElement = document.createElement("item");
                matchPathEntryElement.setAttribute("id", id.toString());
                matchPathElement.appendChild(matchPathEntryElement);
            } else {
                // Null ids are skipped, so the element may end up with fewer entries than the
                // collection.
                logger.warn("Match path element id is null");
            }
        }
    }

    private void buildDocument() throws MenuException {
        // Runs only on the first call, or on the first call after copy.
        if (document == null) {
            try {
                document = DocumentBuilderFactory.newInstance().
                        newDocumentBuilder().newDocument();
                Element menuElement = document.createElement("menu");
                document.appendChild(menuElement);
                toDom(menuElement);
                // A new tree holds no body or match-path yet, so references left over from a
                // cloned menu must not be reused.
                bodyElement = null;
                matchPathElement = null;
                // A fresh list keeps a copy from adding to the list it shares with the original.
                templates = new ArrayList();
                Element el;
                // Selects item elements at any depth that carry a template, plus the root menu
                // element when it carries one.
                NodeIterator nit = XPathAPI.selectNodeIterator(
                        document.getDocumentElement(),
                        "//item[@query-template]|/menu[@query-template]");
                while ((el = (Element) nit.nextNode()) != null) {
                    templates.add(el);
                }
            } catch (ParserConfigurationException e) {
                // Both parser setup and XPath failures are wrapped in MenuException with the cause
                // kept.
                throw new MenuException("Can't build menu document", e);
            } catch (TransformerException e) {
                throw new MenuException("Can't build menu document", e);
            }
        }

    }

    /**
     * Every call fills the query attributes of the same document, overwriting values left by the
     * previous call.
     */
    public Document getDocument(HttpServletRequest request) throws MenuException {
        buildDocument();
        // A missing request value aborts the template, so its query attribute is dropped
        RequestContext rc = new RequestContext(request) {
            public Object get(String name) {
                Object ret = super.get(name);
                if (ret == null) throw new CarryOverException();
                return ret;
            }
        };
        // The context passed here throws CarryOverException for any name the request cannot
        // supply.
        PropertyParser parser = new PropertyParser(rc, false);
        for (Iterator it = templates.iterator(); it.hasNext();) {
            Element el = (Element) it.next();
            try {
                // The template is expanded against the request and the result becomes the
                // element's query attribute.
                el.setAttribute("query",
                        parser.parse(el.getAttribute("query-template")));
            } catch (CarryOverException e) {
                // Removing the attribute keeps a value from an earlier call from surviving.
                el.removeAttribute("query");
            }
        }

        // The same document object is returned on every call.
        return document;
    }


    public String getCreated() {
        return created;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void render(HttpServletRequest request, HttpServletResponse response) throws MenuException {
        // Without a configured parameter name, the lookup key is null, which selects the default
        // renderer.
        String name = rendererNameParameter == null ? null : request.getParameter(rendererNameParameter);
        // Example: if the parameter's value is a name the map lacks, the lookup below falls back
        // to the entry stored under the null key.
        Renderer r = (Renderer) renderers.get(name);
        if (r == null && name != null)
            r = (Renderer) renderers.get(null);
        // Reached when neither the named renderer nor the default under the null key exists.
        if (r == null) throw new MenuException("Default renderer not found");
        r.render(this, request, response);
    }

    public void setRendererNameParameter(String rendererNameParameter) {
        this.rendererNameParameter = rendererNameParameter;
    }

    public void setRenderers(Map renderers) {
        this.renderers = renderers;
    }
}
