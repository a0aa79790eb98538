/*
 * Accepts only the node at position 6 of the current node list. It selects the source of the
 * seventh value inserted into the STYLE block.
 */
package com.dordavel.xmenu.render.translets;

import org.apache.xalan.xsltc.dom.CurrentNodeListFilter;
import org.apache.xalan.xsltc.runtime.AbstractTranslet;
import org.apache.xml.dtm.DTMAxisIterator;

public class PrintTranslet$7
        implements CurrentNodeListFilter
{
    public final boolean test(int node, int position, int last,
                               int current, AbstractTranslet translet,
                               DTMAxisIterator parent)
    {
        return position == 6;
    }
}
