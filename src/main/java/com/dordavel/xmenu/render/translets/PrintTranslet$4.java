/*
 * Passes only the node at 1-based position 5 of the current node list. It selects the source of
 * the fourth value written into STYLE.
 */
package com.dordavel.xmenu.render.translets;

import org.apache.xalan.xsltc.dom.CurrentNodeListFilter;
import org.apache.xalan.xsltc.runtime.AbstractTranslet;
import org.apache.xml.dtm.DTMAxisIterator;

public class PrintTranslet$4
        implements CurrentNodeListFilter
{
    public final boolean test(int node, int position, int last,
                               int current, AbstractTranslet translet,
                               DTMAxisIterator parent)
    {
        return position == 5;
    }
}
