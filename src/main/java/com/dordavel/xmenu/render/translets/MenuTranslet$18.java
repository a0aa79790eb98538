/*
 * Filter for a current-node-list iterator that keeps only the node at one fixed position.
 */
package com.dordavel.xmenu.render.translets;

import org.apache.xalan.xsltc.dom.CurrentNodeListFilter;
import org.apache.xalan.xsltc.runtime.AbstractTranslet;
import org.apache.xml.dtm.DTMAxisIterator;

public class MenuTranslet$18
    implements CurrentNodeListFilter
{

    public final boolean test(int node, int position, int last, int current, AbstractTranslet translet, DTMAxisIterator parent)
    {
        // Positions count from 1, so of six nodes only the fourth passes, and a three-node list
        // yields nothing.
        return position == 4;
    }
}
