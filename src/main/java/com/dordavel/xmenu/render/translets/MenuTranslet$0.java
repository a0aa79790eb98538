/*
 * Filter for a current-node-list iterator that keeps only the final node of the list, ignoring the
 * node and other arguments.
 */
package com.dordavel.xmenu.render.translets;

import org.apache.xalan.xsltc.dom.CurrentNodeListFilter;
import org.apache.xalan.xsltc.runtime.AbstractTranslet;
import org.apache.xml.dtm.DTMAxisIterator;

public class MenuTranslet$0
    implements CurrentNodeListFilter
{

    public final boolean test(int node, int position, int last, int current, AbstractTranslet translet, DTMAxisIterator parent)
    {
        // last is the list size, so with four nodes only position 4 passes.
        return position == last;
    }
}
