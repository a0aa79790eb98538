/*
 * Accepts every position after the first. The breadcrumb loop in template$dot$1 uses it, so the
 * first item on the path gets no span there.
 */
package com.dordavel.xmenu.render.translets;

import org.apache.xalan.xsltc.dom.CurrentNodeListFilter;
import org.apache.xalan.xsltc.runtime.AbstractTranslet;
import org.apache.xml.dtm.DTMAxisIterator;

public class PrintTranslet$20
        implements CurrentNodeListFilter
{
    public final boolean test(int node, int position, int last,
                               int current, AbstractTranslet translet,
                               DTMAxisIterator parent)
    {
        return position > 1;
    }
}
