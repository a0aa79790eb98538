// Stand-in for the maker's com.dordavel.sql library: only the members this project calls.
package com.dordavel.sql;

import com.dordavel.xml.dom.DomSerializable;

import java.util.Properties;

import org.w3c.dom.Element;

/**
 * A database row object. This stand-in has no columns, so its own DOM form is empty; subclasses
 * add theirs by overriding toDom(Element, Properties, boolean).
 */
public class DatabaseObject implements DomSerializable {

    /**
     * Creates an object.
     */
    public DatabaseObject() {
        this(false);
    }

    /**
     * Creates an object; force has no effect in this stand-in, which has no columns.
     */
    public DatabaseObject(boolean force) {
    }

    /**
     * Writes the current values into the holder, same as toDom(holder, null, false).
     */
    public void toDom(Element holder) {
        toDom(holder, null, false);
    }

    /**
     * Writes the column values (the originals when originals is true) into the holder, named
     * through nameMap; with no columns here, nothing is written.
     */
    public void toDom(Element holder, Properties nameMap, boolean originals) {
    }
}
