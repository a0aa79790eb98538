/*
 * Rejects a node when the nodes its typed axis iterator reaches compare true against the string
 * "yes" under comparison code 0.
 */
package com.dordavel.xmenu.render.translets;

import org.apache.xalan.xsltc.DOM;
import org.apache.xalan.xsltc.dom.CurrentNodeListFilter;
import org.apache.xalan.xsltc.runtime.AbstractTranslet;
import org.apache.xalan.xsltc.runtime.BasisLibrary;
import org.apache.xml.dtm.DTMAxisIterator;

public class MenuTranslet$43 implements CurrentNodeListFilter {
   public final boolean test(int node, int position, int last, int current, AbstractTranslet translet, DTMAxisIterator iterator) {
      // The DOM is read from the translet, so the translet passed in must be a MenuTranslet.
      DOM dom = ((MenuTranslet)translet)._dom;
      return !BasisLibrary.compare(dom.getTypedAxisIterator(2, 29).setStartNode(node), "yes", 0, dom);
   }
}
