// Stand-in for the maker's com.dordavel.xml.dom library: only the members this project calls.
package com.dordavel.xml.dom;

import org.w3c.dom.Element;

/**
 * Helpers for building DOM content.
 */
public abstract class AbstractDomObject {

    /**
     * Creates an element of that name, appends it to the holder and returns it.
     */
    public static Element addElement(Element holder, String name) {
        Element ret = holder.getOwnerDocument().createElement(name);
        holder.appendChild(ret);
        return ret;
    }

    /**
     * Same as addElement, with a text child holding the text (none when text is null).
     */
    public static Element addTextElement(Element holder, String name, String text) {
        Element ret = addElement(holder, name);
        if (text != null) {
            ret.appendChild(holder.getOwnerDocument().createTextNode(text));
        }
        return ret;
    }
}
