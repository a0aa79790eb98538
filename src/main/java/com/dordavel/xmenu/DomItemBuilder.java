/*
 * Turns one item element of the menu configuration into a builder, and recursively builds the
 * whole subtree of builders beneath it. The constructor reads the attributes and applies defaults.
 * It walks the child elements once, creating sub-builders (directly, or through a configured
 * factory), matchers, excluded collections, a body generator, actions and decorations. It then
 * registers the sorted sub-builders as sub-matchers. For each request, buildItem fills a fresh
 * Item and its sub-items from these settings, then rebuilds every ancestor item through the parent
 * builders up to the root.
 */
package com.dordavel.xmenu;

import com.dordavel.config.ConfigurationException;
import com.dordavel.config.Context;
import com.dordavel.config.DomConfigFactory;
import com.dordavel.xmenu.matchers.ExactUriMatcher;
import com.dordavel.xmenu.matchers.HierarchialRequestMatcher;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds a menu item from its element of the menu configuration. The item's resource collections
 * are its matchers, its sub-item builders are its sub-matchers, so one match returns every
 * matching builder of the tree.
 */
public class DomItemBuilder extends HierarchialRequestMatcher implements ItemBuilder {
    static Logger logger = Logger.getLogger(DomItemBuilder.class);

    /**
     * Taken from the id attribute when present, otherwise from the caller; nested items receive
     * the parent id plus their 1-based position, e.g. "menu" gives "menu.1", "menu.2".
     */
    private String id;
    private String name;
    private String uri;
    private String hint;
    private String target;
    private String text;
    private String keywords;
    private String helpURI;
    private boolean hidden;
    private String queryTemplate;
    private String description;
    private String imagePath;
    private String backgroundImage;
    /**
     * Only the sort of the parent's sub-builders reads this value; builders created from nested
     * item elements get 0.
     */
    private int insertOrder;
    private ItemBuilder parent;
    private long matchNo;
    private HtmlGenerator bodyGenerator;
    private HtmlGenerator tocBodyGenerator;
    /**
     * These collections are never added as matchers; only isExcluded consults them.
     */
    private Collection excludedCollections = new LinkedList();
    private Collection actions = new LinkedList();
    private Collection decorations = new LinkedList();

    /**
     * Reads the holder's attributes and children. A relative href is taken against baseURI, and
     * sub-items take theirs against the directory of this item's URI. Without a configFactory a
     * new one is made whose context answers "filterConfig"; it is handed to the sub-builders.
     */
    public DomItemBuilder(Element holder, String baseURI, String defaultUriPrefix, String defaultUriSuffix, String id,
            int order, int insertOrder, final FilterConfig filterConfig, ItemBuilder parent, CachedXPathAPI cxpa,
            HtmlGenerator tocBodyGenerator, DomConfigFactory configFactory) throws MenuException {
        this.parent = parent;
        this.insertOrder = insertOrder;
        this.tocBodyGenerator = tocBodyGenerator;
        this.id = holder.hasAttribute("id") ? holder.getAttribute("id") : id;
        name = holder.hasAttribute("name") ? holder.getAttribute("name") : this.id;
        // Without an href the URI is prefix + id + suffix, e.g. "/pages/" + "menu.2" + ".html"
        // gives "/pages/menu.2.html", which starts with "/" and so is not joined to baseURI.
        uri = resolve(baseURI, holder.hasAttribute("href") ? holder.getAttribute("href")
                : defaultUriPrefix + this.id + defaultUriSuffix);
        hint = attribute(holder, "title");
        target = attribute(holder, "target");
        keywords = attribute(holder, "keywords");
        helpURI = attribute(holder, "help-uri");
        // Only the exact value "yes" hides the item; "true" or "YES" leave it visible.
        hidden = "yes".equals(holder.getAttribute("hidden"));
        queryTemplate = attribute(holder, "query-template");
        imagePath = attribute(holder, "image-path");
        backgroundImage = attribute(holder, "background-image");
        text = getText(holder);
        // The factory is created once at the root and passed to every nested builder, so the whole
        // tree shares one factory and one context.
        if (configFactory == null) {
            configFactory = new DomConfigFactory(getClass().getClassLoader(), new Context() {
                public Object get(String name) {
                    // Any name other than "filterConfig" resolves to null in configured objects.
                    return "filterConfig".equals(name) ? filterConfig : null;
                }
            });
        }
        // Keeps the URI up to and including its last slash, e.g. "/docs/a/index.html" gives
        // "/docs/a/", the base for relative hrefs of sub-items.
        String subBaseURI = uri.substring(0, uri.lastIndexOf('/') + 1);
        List subBuilders = new LinkedList();
        boolean hasResourceCollection = false;
        try {
            for (Node n = holder.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                Element el = (Element) n;
                String tag = el.getTagName();
                if ("item".equals(tag)) {
                    // Counts only earlier item and factory children, so other elements in between
                    // do not shift the numbering.
                    int subOrder = subBuilders.size() + 1;
                    subBuilders.add(new DomItemBuilder(el, subBaseURI, defaultUriPrefix, defaultUriSuffix,
                            this.id + "." + subOrder, subOrder, 0, filterConfig, this, cxpa, tocBodyGenerator,
                            configFactory));
                } else if ("item-builder-factory".equals(tag)) {
                    // Every setter call must come before newItemBuilder, because the factory gets
                    // its place in the menu only through them.
                    ItemBuilderFactory factory = (ItemBuilderFactory) configFactory.create(el);
                    factory.setParent(this);
                    factory.setBaseURI(subBaseURI);
                    factory.setDefaultUriPrefix(defaultUriPrefix);
                    factory.setDefaultUriSuffix(defaultUriSuffix);
                    factory.setOrder(subBuilders.size() + 1);
                    factory.setTocBodyGenerator(tocBodyGenerator);
                    factory.setFilterConfig(filterConfig);
                    subBuilders.add(factory.newItemBuilder());
                } else if ("resource-collection".equals(tag)) {
                    // Patterns are resolved against this item's own base, not against subBaseURI.
                    addMatcher(new ResourceCollection(el, baseURI, cxpa));
                    hasResourceCollection = true;
                } else if ("excluded-resource-collection".equals(tag)) {
                    excludedCollections.add(new ResourceCollection(el, baseURI, cxpa));
                } else if ("body-generator".equals(tag)) {
                    bodyGenerator = (HtmlGenerator) configFactory.create(el);
                } else if ("action".equals(tag)) {
                    Action action = new Action(el.getAttribute("name"));
                    action.setHref(resolve(baseURI, el.getAttribute("href")));
                    action.setHint(attribute(el, "title"));
                    action.setTarget(attribute(el, "target"));
                    action.setText(getText(el));
                    actions.add(action);
                } else if ("description".equals(tag)) {
                    description = getText(el);
                    decorations.add(el);
                } else if ("stylesheet".equals(tag) || "slogan".equals(tag) || "copyright-notice".equals(tag)
                        || "adornment".equals(tag)) {
                    decorations.add(el);
                }
            }
        } catch (ConfigurationException e) {
            // Only configuration failures are wrapped here; a MenuException from a nested builder
            // propagates unchanged.
            throw new MenuException("Can't create item " + this.id, e);
        }
        // The fallback matcher compares the query string only when the item's URI contains "?",
        // with weight 0.
        if (!hasResourceCollection) {
            // an item without resource collections matches its own URI
            addMatcher(new ExactUriMatcher(uri, null, uri.indexOf('?') != -1, 0));
        }
        // sub-builders are kept in insert order, then in document order
        Collections.sort(subBuilders, new Comparator() {
            public int compare(Object o1, Object o2) {
                return getInsertOrder(o1) - getInsertOrder(o2);
            }
        });
        for (Iterator it = subBuilders.iterator(); it.hasNext();) {
            // Registered after sorting, so populate emits sub-items in this same order.
            addSubMatcher((ItemBuilder) it.next());
        }
        logger.debug("Item builder " + this.id + " -> " + uri);
    }

    private static int getInsertOrder(Object builder) {
        // Builders supplied by a factory are of other classes and sort as 0.
        return builder instanceof DomItemBuilder ? ((DomItemBuilder) builder).insertOrder : 0;
    }

    private static String resolve(String baseURI, String href) {
        // Example: baseURI "/docs/a/" and href "../b.html" give "/docs/a/../b.html", which
        // normalizes to "/docs/b.html".
        return Link.normalizeUrl((baseURI == null || href.startsWith("/")) ? href : baseURI + href);
    }

    private static String attribute(Element holder, String name) {
        return holder.hasAttribute(name) ? holder.getAttribute(name) : null;
    }

    /**
     * @return the element's own text nodes, trimmed.
     */
    private static String getText(Element holder) {
        StringBuffer sb = new StringBuffer();
        for (Node n = holder.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Only direct text and CDATA children count, so "<item> Home <b>x</b> </item>" yields
            // "Home" and drops the text of the nested element.
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                sb.append(n.getNodeValue());
            }
        }
        return sb.toString().trim();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the item's href, resolved and normalized.
     */
    public String getUri() {
        return uri;
    }

    public ItemBuilder getParent() {
        return parent;
    }

    public long getMatchNo() {
        return matchNo;
    }

    public void setMatchNo(long matchNo) {
        this.matchNo = matchNo;
    }

    /**
     * An item with sub-items and no body generator of its own uses the toc body generator.
     */
    public HtmlGenerator getBodyGenerator() {
        // With no own generator and at least one sub-matcher the toc generator is used; a leaf
        // with no generator returns null.
        return bodyGenerator != null || submatchers.isEmpty() ? bodyGenerator : tocBodyGenerator;
    }

    /**
     * @return true when an excluded resource collection of this item or of a sub-item matches.
     */
    public boolean isExcluded(HttpServletRequest request) {
        for (Iterator it = excludedCollections.iterator(); it.hasNext();) {
            // A non-empty result from the collection means it matched the request.
            if (!((ResourceCollection) it.next()).match(request).isEmpty()) {
                return true;
            }
        }
        // Recursion descends only into DomItemBuilder sub-builders.
        for (Iterator it = submatchers.iterator(); it.hasNext();) {
            Object sub = it.next();
            if (sub instanceof DomItemBuilder && ((DomItemBuilder) sub).isExcluded(request)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds this item with its sub-items; its parent is the item of the parent builder.
     */
    public Item buildItem(HttpServletRequest request) {
        // The returned item carries its full subtree, while its parent chain is built separately
        // below.
        Item ret = new Item();
        populate(ret, request);
        if (parent != null) {
            // The parent's buildItem creates its own copies of all its sub-items, including one
            // for this builder, so the copy reached through ret.getParent() is a different object
            // from ret.
            ret.setParent(parent.buildItem(request));
        }
        return ret;
    }

    /**
     * Copies this builder's settings into the item and adds the items of the sub-builders.
     */
    protected void populate(Item item, HttpServletRequest request) {
        item.setId(id);
        item.setName(name);
        item.setHref(uri);
        item.setHint(hint);
        item.setTarget(target);
        item.setText(text);
        item.setKeywords(keywords);
        item.setHelpURI(helpURI);
        item.setHidden(hidden);
        item.setQueryTemplate(queryTemplate);
        item.setDescription(description);
        item.setImagePath(imagePath);
        item.setBackgroundImage(backgroundImage);
        // The context path comes from the request, which is one reason items are rebuilt per
        // request and not cached in the builder.
        item.setContextPath(request.getContextPath());
        for (Iterator it = actions.iterator(); it.hasNext();) {
            item.addAction((Action) it.next());
        }
        for (Iterator it = decorations.iterator(); it.hasNext();) {
            item.addDecoration((Element) it.next());
        }
        // Sub-items are filled through populate rather than buildItem, so they do not rebuild the
        // parent chain; addSubItem links them to this item.
        for (Iterator it = submatchers.iterator(); it.hasNext();) {
            Item subItem = new Item();
            ((DomItemBuilder) it.next()).populate(subItem, request);
            item.addSubItem(subItem);
        }
    }
}
