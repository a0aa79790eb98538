/*
 * Positional filter for a CurrentNodeListIterator that accepts a node only when its 1-based
 * position equals last. template$dot$1 uses it to pick the final node for the description lookup.
 */
package com.dordavel.xmenu.render.translets;

import org.apache.xalan.xsltc.dom.CurrentNodeListFilter;
import org.apache.xalan.xsltc.runtime.AbstractTranslet;
import org.apache.xml.dtm.DTMAxisIterator;

public class PrintTranslet$0
        implements CurrentNodeListFilter
{
    public final boolean test(int node, int position, int last,
                               int current, AbstractTranslet translet,
                               DTMAxisIterator parent)
    {
        return position == last;
    }
}
