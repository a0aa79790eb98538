package com.dordavel.xmenu;

import com.dordavel.xml.dom.DomSerializable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A menu item built for one request: a link with an id, a name, ordered sub-items, named actions
 * and the decoration elements of its configuration (description, stylesheet, slogan,
 * copyright-notice, adornment).
 */
public class Item extends Link implements DomSerializable {
    private String id;
    private String name;
    private String description;
    private String helpURI;
    private String keywords;
    private boolean hidden;
    private String queryTemplate;
    private String contextPath;
    private String imagePath;
    private String backgroundImage;
    private Item parent;
    private List subItems = new LinkedList();
    private Map actions = new HashMap();
    private Collection decorations = new LinkedList();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHelpURI() {
        return helpURI;
    }

    public void setHelpURI(String helpURI) {
        this.helpURI = helpURI;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setQueryTemplate(String queryTemplate) {
        this.queryTemplate = queryTemplate;
    }

    public void setContextPath(String contextPath) {
        this.contextPath = contextPath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public Item getParent() {
        return parent;
    }

    public void setParent(Item parent) {
        this.parent = parent;
    }

    /**
     * Appends a sub-item and makes this item its parent.
     */
    public void addSubItem(Item item) {
        item.setParent(this);
        subItems.add(item);
    }

    /**
     * @return the first sub-item with the given name, or null.
     */
    public Item getSubItem(String name) {
        for (Iterator it = subItems.iterator(); it.hasNext();) {
            Item item = (Item) it.next();
            if (name.equals(item.getName())) {
                return item;
            }
        }
        return null;
    }

    /**
     * @return this item or the first of its descendants with the given id, or null.
     */
    public Item findById(String id) {
        if (id.equals(this.id)) {
            return this;
        }
        for (Iterator it = subItems.iterator(); it.hasNext();) {
            Item ret = ((Item) it.next()).findById(id);
            if (ret != null) {
                return ret;
            }
        }
        return null;
    }

    public void addAction(Action action) {
        actions.put(action.getName(), action);
    }

    public Action getAction(String name) {
        return (Action) actions.get(name);
    }

    /**
     * Adds a configuration element that is copied as it stands into the item's element.
     */
    public void addDecoration(Element decoration) {
        decorations.add(decoration);
    }

    /**
     * Writes the item's attributes, its text, its decorations and then one <tt>item</tt> element
     * per sub-item into the holder.
     */
    public void toDom(Element holder) {
        Document document = holder.getOwnerDocument();
        setAttribute(holder, "id", id);
        setAttribute(holder, "name", name);
        setAttribute(holder, "title", getHint());
        setAttribute(holder, "href", getHref());
        setAttribute(holder, "target", getTarget());
        setAttribute(holder, "keywords", keywords);
        setAttribute(holder, "help-uri", helpURI);
        setAttribute(holder, "query-template", queryTemplate);
        setAttribute(holder, "context-path", contextPath);
        setAttribute(holder, "image-path", imagePath);
        setAttribute(holder, "background-image", backgroundImage);
        if (hidden) {
            holder.setAttribute("hidden", "yes");
        }
        if (getText() != null) {
            holder.appendChild(document.createTextNode(getText()));
        }
        for (Iterator it = decorations.iterator(); it.hasNext();) {
            holder.appendChild(document.importNode((Node) it.next(), true));
        }
        for (Iterator it = subItems.iterator(); it.hasNext();) {
            Element itemElement = document.createElement("item");
            holder.appendChild(itemElement);
            ((Item) it.next()).toDom(itemElement);
        }
    }

    private static void setAttribute(Element holder, String name, String value) {
        if (value != null) {
            holder.setAttribute(name, value);
        }
    }
}
