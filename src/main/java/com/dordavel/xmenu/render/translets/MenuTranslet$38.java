/*
 * Filter that MenuTranslet$37 hands to a CurrentNodeListIterator to keep a single node of one step
 * in its path.
 */
package com.dordavel.xmenu.render.translets;

import org.apache.xalan.xsltc.dom.CurrentNodeListFilter;
import org.apache.xalan.xsltc.runtime.AbstractTranslet;
import org.apache.xml.dtm.DTMAxisIterator;

public class MenuTranslet$38
    implements CurrentNodeListFilter
{

    public final boolean test(int node, int position, int last, int current, AbstractTranslet translet, DTMAxisIterator parent)
    {
        // Positions count from 1, so of four nodes only the second passes, and a one-node list
        // yields nothing.
        return position == 2;
    }
}
