/*
 * Filter that accepts a node when its own typed-axis nodes compare, under operator code 0, with
 * nodes found along a fixed path through the same document.
 */
package com.dordavel.xmenu.render.translets;

import org.apache.xalan.xsltc.DOM;
import org.apache.xalan.xsltc.dom.AbsoluteIterator;
import org.apache.xalan.xsltc.dom.CurrentNodeListFilter;
import org.apache.xalan.xsltc.dom.CurrentNodeListIterator;
import org.apache.xalan.xsltc.dom.StepIterator;
import org.apache.xalan.xsltc.runtime.AbstractTranslet;
import org.apache.xalan.xsltc.runtime.BasisLibrary;
import org.apache.xml.dtm.DTMAxisIterator;

public class MenuTranslet$37
    implements CurrentNodeListFilter
{

    public final boolean test(int node, int position, int last, int current, AbstractTranslet translet, DTMAxisIterator parent)
    {
        // The cast reaches MenuTranslet's _dom, so any other translet type throws
        // ClassCastException.
        DOM dom = ((MenuTranslet) translet)._dom;
        // AbsoluteIterator anchors the path at the document root whatever node is, then steps
        // through typed iterators (3,15) and (3,17), keeps only the second (3,14) node via
        // MenuTranslet$38 with current, and ends on (2,16).
        return BasisLibrary.compare(dom.getTypedAxisIterator(2, 16).setStartNode(node), (new AbsoluteIterator(new StepIterator((new StepIterator((new StepIterator(dom.getTypedAxisIterator(3, 15), dom.getTypedAxisIterator(3, 17))), new CurrentNodeListIterator(dom.getTypedAxisIterator(3, 14), new MenuTranslet$38(), current, (MenuTranslet)translet))), dom.getTypedAxisIterator(2, 16)))).setStartNode(node), 0, dom);
    }
}
