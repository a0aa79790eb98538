/*
 * Keeps a node whose 1-based position equals 2 plus a number read from the first node of an
 * absolute step path.
 */
package com.dordavel.xmenu.render.translets;

import org.apache.xalan.xsltc.DOM;
import org.apache.xalan.xsltc.dom.AbsoluteIterator;
import org.apache.xalan.xsltc.dom.CurrentNodeListFilter;
import org.apache.xalan.xsltc.dom.StepIterator;
import org.apache.xalan.xsltc.runtime.AbstractTranslet;
import org.apache.xalan.xsltc.runtime.BasisLibrary;
import org.apache.xml.dtm.DTMAxisIterator;

public class MenuTranslet$46 implements CurrentNodeListFilter {
   public final boolean test(int node, int position, int last, int current, AbstractTranslet translet, DTMAxisIterator iterator) {
      DOM dom = ((MenuTranslet)translet)._dom;
      // next() gives a negative value when the path reaches no node.
      int next = (new AbsoluteIterator(new StepIterator(dom.getTypedAxisIterator(3, 15), dom.getTypedAxisIterator(2, 31)))).setStartNode(node).next();
      // A missing node yields an empty string, which converts to NaN, so no position matches; a
      // value of "3" accepts only position 5.
      double offset = BasisLibrary.stringToReal(next >= 0?dom.getStringValueX(next):"");
      return (double)position == 2.0D + offset;
   }
}
