// Stand-in for the maker's com.dordavel.xml.dom library: only the members this project calls.
package com.dordavel.xml.dom;

import org.w3c.dom.Element;

/**
 * An object that can write itself into a DOM element.
 */
public interface DomSerializable {

    /**
     * Writes this object into the holder element.
     */
    void toDom(Element holder);
}
