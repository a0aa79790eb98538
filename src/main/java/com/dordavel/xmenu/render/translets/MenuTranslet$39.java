/*
 * Filter that judges each node by its own typed-axis nodes against the string "yes", ignoring
 * position and list size.
 */
package com.dordavel.xmenu.render.translets;

import org.apache.xalan.xsltc.DOM;
import org.apache.xalan.xsltc.dom.CurrentNodeListFilter;
import org.apache.xalan.xsltc.runtime.AbstractTranslet;
import org.apache.xalan.xsltc.runtime.BasisLibrary;
import org.apache.xml.dtm.DTMAxisIterator;

public class MenuTranslet$39
    implements CurrentNodeListFilter
{

    public final boolean test(int node, int position, int last, int current, AbstractTranslet translet, DTMAxisIterator parent)
    {
        // The cast reaches MenuTranslet's _dom, so any other translet type throws
        // ClassCastException.
        DOM dom = ((MenuTranslet) translet)._dom;
        // Passes only when BasisLibrary.compare, with operator code 0, returns false for iterator
        // (2, 29) started at node.
        return !BasisLibrary.compare(dom.getTypedAxisIterator(2, 29).setStartNode(node), "yes", 0, dom);
    }
}
