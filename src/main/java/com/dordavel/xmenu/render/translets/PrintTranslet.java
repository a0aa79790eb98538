/*
 * Renders an HTML print page from an XML document on the Xalan XSLTC runtime. transform wraps the
 * input DOM and indexes nodes under the key "item" by the value of one attribute type. It then
 * registers two request parameters and hands the nodes to applyTemplates, which dispatches on each
 * node's expanded type ID. One type opens the HTML element and another runs template$dot$1, which
 * writes the whole HEAD and BODY. Inside that template, content for each path item is mostly
 * reached by resolving the item's id values through the "item" key. Fixed markup is written as
 * slices of one shared character buffer, so the slice offsets depend on its exact text.
 */
package com.dordavel.xmenu.render.translets;

import org.apache.xalan.xsltc.DOM;
import org.apache.xalan.xsltc.TransletException;
import org.apache.xalan.xsltc.dom.AbsoluteIterator;
import org.apache.xalan.xsltc.dom.CachedNodeListIterator;
import org.apache.xalan.xsltc.dom.CurrentNodeListIterator;
import org.apache.xalan.xsltc.dom.DupFilterIterator;
import org.apache.xalan.xsltc.dom.KeyIndex;
import org.apache.xalan.xsltc.dom.StepIterator;
import org.apache.xalan.xsltc.runtime.AbstractTranslet;
import org.apache.xalan.xsltc.runtime.BasisLibrary;
import org.apache.xalan.xsltc.runtime.StringValueHandler;
import org.apache.xml.dtm.DTMAxisIterator;
import org.apache.xml.serializer.SerializationHandler;
import org.xml.sax.SAXException;

/**
 * Holds per-run state, namely the adapted DOM and the two parameter values, plus the static name,
 * type and text tables. The constructor hands these tables to the runtime.
 */
public class PrintTranslet extends AbstractTranslet {

    /**
     * Set by transform to the adapter over the input document before keys are built or any
     * template runs.
     */
    public DOM _dom;
    /**
     * Value that addParameter returns in topLevel for _REQUEST_URL. It defaults to an empty string
     * when the caller supplies nothing.
     */
    public Object _REQUEST_URL;
    /**
     * Value of the _REQUEST_METHOD parameter, registered in topLevel the same way as _REQUEST_URL.
     */
    public Object _REQUEST_METHOD;

    /**
     * Names registered with the runtime. Entries match by index with _sUrisArray and _sTypesArray,
     * so adding a name means adding an entry to all three arrays. makeDOMAdapter maps the input
     * document's names onto this list.
     */
    protected static String[] _sNamesArray = {
            "item", "menu", "id", "match-path", "description", "keywords", "title", "palette", "color", "item-width", "stylesheet", "context-path",
            "body"
    };
    /**
     * Every entry is null, so each registered name is matched with no namespace.
     */
    protected static String[] _sUrisArray = {
            null, null, null, null, null, null, null, null, null, null, null, null,
            null
    };
    /**
     * Node kind for each name, using DOM node-type codes: 1 for element and 2 for attribute. So
     * id, keywords, title, item-width and context-path are matched as attributes, and the rest as
     * elements.
     */
    protected static int[] _sTypesArray = {
            1, 1, 2, 1, 1, 2, 2, 1, 1, 2, 1, 2,
            1
    };
    protected static String[] _sNamespaceArray = new String[] {};
    /**
     * Literal output text written out in slices by offset and length. For example, offsets 0 and 1
     * each supply one comma for the keywords list, and the 18 characters at offset 5210 are the
     * breadcrumb separator. Editing any part shifts every later offset, and every later slice in
     * template$dot$1 must then be recomputed.
     */
    protected static char[] _scharData0 = (",,\n" +
            "            \tPrint: \n" +
            "            \t[\n" +
            "                /                        \n" +
            "            \t]\n" +
            "             \n" +
            "                <!-- \n" +
            "\t\t\t\t.box {\n" +
            "\t                PADDING-RIGHT: 10px; \n" +
            "\t                PADDING-LEFT: 10px; \n" +
            "\t                FONT-SIZE: 11px; \n" +
            "\t                PADDING-BOTTOM: 10px; \n" +
            "\t                LINE-HEIGHT: 14px; \n" +
            "\t                PADDING-TOP: 15px; \n" +
            "\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n" +
            "\t                TEXT-DECORATION: none\n" +
            "\t\t        }\n" +
            "\t\t\t\t\n" +
            "\t\t\t\t.med {\n" +
            "\t                FONT-SIZE: 11px; \n" +
            "\t                MARGIN-BOTTOM: 2px; \n" +
            "\t                VERTICAL-ALIGN: middle; \n" +
            "\t                LINE-HEIGHT: 16px; \n" +
            "\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n" +
            "\t                TEXT-DECORATION: none\n" +
            "\t\t        }\n" +
            "\t\t\t\t\n" +
            "\t\t\t\t.medtop {\n" +
            "\t                FONT-SIZE: 11px; \n" +
            "\t                MARGIN-BOTTOM: 2px; \n" +
            "\t                VERTICAL-ALIGN: middle; \n" +
            "\t                COLOR: ; \n" +
            "\t                LINE-HEIGHT: 16px; FONT-FAMILY: Arial, Helvetica, sans-serif\n" +
            "\t\t        }\n" +
            "\t\t\t\t\n" +
            "\t\t\t\t.standard {\n" +
            "\t                FONT-SIZE: 12px; \n" +
            "\t                COLOR: ; \n" +
            "\t                LINE-HEIGHT: 16px; \n" +
            "\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n" +
            "\t                TEXT-DECORATION: none\n" +
            "\t\t        }\n" +
            "\t\t\t\n" +
            "\t\t\t\t.sidenav {\n" +
            "\t                width: ; \n" +
            "\t                FONT-SIZE: 11px; \n" +
            "\t                COLOR: ; \n" +
            "\t                TEXT-INDENT: 10px; \n" +
            "\t                LINE-HEIGHT: 20px; \n" +
            "\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n" +
            "\t                TEXT-DECORATION: none\n" +
            "\t\t        }\t\n" +
            "\t\t\t\t\n" +
            "\t\t\t\tA.sidenav {\n" +
            "\t                width: ; \n" +
            "\t                FONT-SIZE: 11px; \n" +
            "\t                COLOR: ; \n" +
            "\t                TEXT-INDENT: 0px; \n" +
            "\t                LINE-HEIGHT: 15px; \n" +
            "\t                margin-left: 20px;\n" +
            "\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n" +
            "\t                TEXT-DECORATION: none\n" +
            "\t\t        }\t\n" +
            "\t\t\t\t\n" +
            "\t\t\t\t.sidenavtopic {\n" +
            "\t                width: ; \n" +
            "\t                FONT-WEIGHT: bold; \n" +
            "\t                FONT-SIZE: 12px; \n" +
            "\t                COLOR: ; \n" +
            "\t                TEXT-INDENT: 5px; \n" +
            "\t                LINE-HEIGHT: 20px; \n" +
            "\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n" +
            "\t                TEXT-DECORATION: none\n" +
            "\t\t        }\n" +
            "\t\t\t\t\n" +
            "\t\t\t\t.ol {\n" +
            "\t                FONT-WEIGHT: normal; \n" +
            "\t                FONT-SIZE: 8pt; \n" +
            "\t                COLOR: ; \n" +
            "\t                LINE-HEIGHT: normal; FONT-STYLE: normal; \n" +
            "\t                FONT-VARIANT: normal\n" +
            "\t\t        }\n" +
            "\t\t\t\t\n" +
            "\t\t\t\t.tabletop {\n" +
            "\t                PADDING-RIGHT: 10px; \n" +
            "\t                PADDING-LEFT: 10px; \n" +
            "\t                FONT-WEIGHT: bold; \n" +
            "\t                FONT-SIZE: 16px; \n" +
            "\t                PADDING-BOTTOM: 10px; \n" +
            "\t                COLOR: ; \n" +
            "\t                LINE-HEIGHT: 18px; \n" +
            "\t                PADDING-TOP: 10px; \n" +
            "\t                FONT-STYLE: italic; \n" +
            "\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n" +
            "\t                BACKGROUND-COLOR: ; \n" +
            "\t                TEXT-DECORATION: none\n" +
            "\t\t        }\n" +
            "\t\t\t\t\n" +
            "\t\t\t\t.text {\n" +
            "\t                FONT-SIZE: 12px; \n" +
            "\t                LINE-HEIGHT: 16px; \n" +
            "\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n" +
            "\t                TEXT-DECORATION: none\n" +
            "\t\t        }\n" +
            "\t\t\t\t\n" +
            "\t\t\t\t.topnav {\n" +
            "\t                width: ; \n" +
            "\t                FONT-WEIGHT: bold; \n" +
            "\t                FONT-SIZE: 12px; \n" +
            "\t                COLOR: ; \n" +
            "\t                TEXT-INDENT: 5px; \n" +
            "\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n" +
            "\t                TEXT-DECORATION: none\n" +
            "\t\t        }\n" +
            "\t\t\t\t\n" +
            "\t\t\t\t.topnavon {\n" +
            "\t                width: ; \n" +
            "\t                FONT-WEIGHT: bold; \n" +
            "\t                FONT-SIZE: 12px; \n" +
            "\t                COLOR: ; \n" +
            "\t                TEXT-INDENT: 4px; \n" +
            "\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n" +
            "\t                TEXT-DECORATION: none\n" +
            "\t\t        }\n" +
            "\t\t\t\t\n" +
            "\t\t\t\t.topnavtableoff {\n" +
            "\t                BACKGROUND-COLOR: \n" +
            "\t\t        }\n" +
            "\t\t\t\t\n" +
            "\t\t\t\t.topnavtableon {\n" +
            "\t                BACKGROUND-COLOR: \n" +
            "\t\t        }\n" +
            "\t\t\t\t\n" +
            "\t\t\t\t.topnavtableover {\n" +
            "\t                BACKGROUND-COLOR: \n" +
            "\t\t        }\n" +
            "\t\t\t\t\n" +
            "\t\t\t\t.username {\n" +
            "\t                FONT-WEIGHT: normal; \n" +
            "\t                FONT-SIZE: 11px; \n" +
            "\t                COLOR: ; \n" +
            "\t                LINE-HEIGHT: 12px; \n" +
            "\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n" +
            "\t                TEXT-DECORATION: none\n" +
            "\t\t        }\n" +
            "\t\t\t\t\n" +
            "\t\t\t\tP {\n" +
            "\t                FONT-SIZE: 12px; \n" +
            "\t                COLOR: ; \n" +
            "\t                LINE-HEIGHT: 16px; \n" +
            "\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n" +
            "\t                TEXT-DECORATION: none\n" +
            "\t\t\t        }\n" +
            "\t\t\t\n" +
            "\t\t\t\tLI {\n" +
            "\t                FONT-SIZE: 12px; \n" +
            "\t                COLOR: ; \n" +
            "\t                LINE-HEIGHT: 16px; \n" +
            "\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n" +
            "\t                TEXT-DECORATION: none\n" +
            "\t\t        }\n" +
            "\t\t\t\t\n" +
            "\t\t\t\tTD {\n" +
            "\t                FONT-SIZE: 12px; \n" +
            "\t                FONT-FAMILY: Arial, Helvetica, sans-serif\n" +
            "\t\t        }\n" +
            "\t\t\t\t\n" +
            "\t\t\t\tA.path:link, A.path:active, A.path:visited {\n" +
            "\t\t\t\t    font-family: Arial, Helvetica, sans-serif;\n" +
            "\t\t\t\t    font-style: normal;\n" +
            "\t\t\t\t    color: ;\n" +
            "\t\t\t\t    text-decoration: none;\n" +
            "\t\t\t\t}\n" +
            "\t\t\t\t\n" +
            "\t\t\t\t\n" +
            "\t\t\t\tA.path:hover {\n" +
            "\t\t\t\t    font-family: Arial, Helvetica, sans-serif;\n" +
            "\t\t\t\t    font-style: normal;\n" +
            "\t\t\t\t    color: blue;\n" +
            "\t\t\t\t    text-decoration: underline;\n" +
            "\t\t\t\t}\n" +
            "                \n" +
            "                \n" +
            "                 --> \n" +
            "            &nbsp; &gt; &nbsp;").toCharArray();

    /**
     * Fills the key "item". It walks every descendant of current and, for each node of expanded
     * type 14 or 15, indexes that node under the string value of each of its type-16 attributes.
     * For example, two nodes whose type-16 attribute is "a" both come back from lookupKey("a") in
     * template$dot$1, which depends on this method having run first.
     */
    public void buildKeys(DOM document, DTMAxisIterator iterator, SerializationHandler handler, int current) throws TransletException
    {
        // Axis 4 is the descendant axis, so matching nodes are indexed at any depth below the
        // start node.
        final DTMAxisIterator children = document.getAxisIterator(4).setStartNode(current);
        int node;
        while ((node = children.next()) > 0) {
            int type = 0;
            if ((document.getExpandedTypeID(node) == 14) ||
                    (document.getExpandedTypeID(node) == 15)) type = 1;
            if (type != 0) {
                // The key index stores node identities, so later lookups yield nodes of this same
                // DOM.
                final int parent = document.getNodeIdent(node);
                final DTMAxisIterator attributes = document.getTypedAxisIterator(2, 16).setStartNode(node);
                int attr;
                // Runs until the negative end marker. A node without such an attribute is never
                // indexed, and one with several attributes is indexed under each value.
                while ((attr = attributes.next()) >= 0) {
                    buildKeyIndex("item", parent, document.getStringValueX(attr));
                    setKeyIndexDom("item", document);
                }
            }
        }
    }

    /**
     * Registers the two parameters. Passing true marks the empty string as a default, so a value
     * the caller already set is kept.
     */
    public void topLevel(DOM document, DTMAxisIterator iterator, SerializationHandler handler)
            throws TransletException
    {
        _REQUEST_URL = addParameter("_REQUEST_URL", "", true);
        _REQUEST_METHOD = addParameter("_REQUEST_METHOD", "", true);
    }

    /**
     * Writes to the first handler only.
     */
    public void transform(DOM document, SerializationHandler[] handlers)
        throws TransletException
    {
        // An empty array throws ArrayIndexOutOfBoundsException, and any handlers after the first
        // receive no output.
        transform(document, handlers[0]);
    }

    /**
     * Runs one transformation. Keys are built before applyTemplates because template$dot$1 looks
     * them up. Output settings are copied to the handler before startDocument, so the HTML method
     * and indentation take effect. A TransletException passes through unchanged, while a
     * SAXException from the handler is wrapped in one.
     */
    public void transform(DOM document, DTMAxisIterator iterator, SerializationHandler handler)
            throws TransletException
    {
        // The adapter maps the input document's names to the type IDs this translet tests in
        // buildKeys, applyTemplates and the templates.
        DOM domCopy = makeDOMAdapter(document);
        int current = 0;
        _dom = domCopy;
        transferOutputSettings(handler);
        buildKeys(domCopy, iterator, handler, current);
        topLevel(domCopy, iterator, handler);
        try {
            handler.startDocument();
            // The incoming iterator decides which nodes are visited first; all output falls
            // between startDocument and endDocument.
            applyTemplates(domCopy, iterator, handler);

            handler.endDocument();
        } catch (TransletException e) {
            throw e;
        } catch (SAXException e) {
            throw new TransletException(e);
        }
    }

    /**
     * Emits the HTML element and applies templates only to children of expanded type 15. Other
     * children of the matched node produce no output.
     */
    public void template$dot$0(DOM document, DTMAxisIterator iterator, SerializationHandler handler, int current)
            throws TransletException, SAXException
    {
        handler.startElement("HTML");
        applyTemplates(document, document.getTypedAxisIterator(3, 15).setStartNode(current), handler);
        handler.endElement("HTML");
    }

    /**
     * Writes the HEAD and BODY for a node of type 15 in this order: the description and keywords
     * META, TITLE, the content-type META, STYLE with values taken from the document, then one LINK
     * per matching node. The BODY follows, with link colours, a heading, a breadcrumb DIV, an HR
     * when there is more than one path item, and the unescaped body content. Most content is
     * reached indirectly: an item's type-16 values are looked up in the key "item", the results
     * are merged and deduplicated, and the wanted child or attribute is read from those nodes.
     */
    public void template$dot$1(DOM document, DTMAxisIterator iterator, SerializationHandler handler, int current)
            throws TransletException, SAXException
    {
        handler.startElement("HEAD");
        handler.startElement("META");
        handler.addUniqueAttribute("NAME", "description", 1);
        // The shared stringValueHandler collects text instead of writing it. description,
        // keywords, href, vLink and link all reuse it, so each value is read with getValue before
        // the next one is collected.
        StringValueHandler description = super.stringValueHandler;
        // ids of the last item on the matched path
        final DTMAxisIterator lastItemIds =
                new StepIterator(
                        new StepIterator(
                                document.getTypedAxisIterator(3, 17),
                                new CurrentNodeListIterator(
                                        document.getTypedAxisIterator(3, 14),
                                        new PrintTranslet$0(), current, this
                                )
                        ),
                        document.getTypedAxisIterator(2, 16)
                ).setStartNode(current);
        // A fresh index gathers the union of all lookups for this node. It starts empty, so an
        // item with no id values matches nothing.
        final KeyIndex keyIndex = createKeyIndex();
        keyIndex.setDom(document);

        final KeyIndex firstKey = keyIndex;

        final KeyIndex itemKey = getKeyIndex("item");
        int idNode;
        // Each id value is looked up and its matches merged in, so an item listing several values
        // gathers the nodes for all of them.
        while ((idNode = lastItemIds.next()) > 0) {
            itemKey.lookupKey(document.getStringValueX(idNode));
            firstKey.merge(itemKey);
        }

        // DupFilterIterator drops nodes matched by more than one value, and orderNodes puts the
        // rest in document order. The first type-18 child of the earliest matched node therefore
        // supplies the description.
        document.characters(
                document.orderNodes(
                        new StepIterator(new DupFilterIterator(firstKey), document.getTypedAxisIterator(3, 18)), current)
                        .setStartNode(current)
                        .next(),
                description
        );
        final String content = description.getValue();

        handler.addUniqueAttribute("CONTENT", content, 0);
        handler.endElement("META");
        handler.startElement("META");
        handler.addUniqueAttribute("NAME", "keywords", 1);
        // Builds a comma-separated list over every type-14 child of the type-17 children. For
        // example, item A with type-19 value k1 and text " Home " followed by item B with only the
        // text "Docs" gives k1,Home,Docs.
        StringValueHandler keywords = super.stringValueHandler;
        DTMAxisIterator pathItems =
                new StepIterator(
                        document.getTypedAxisIterator(3, 17),
                        document.getTypedAxisIterator(3, 14)
                ).setStartNode(current);
        int pathItem;
        while ((pathItem = pathItems.next()) > 0) {
            final DTMAxisIterator itemIds =
                    document.getTypedAxisIterator(2, 16).setStartNode(pathItem);
            final KeyIndex keyIndex2 = createKeyIndex();
            keyIndex2.setDom(document);

            final KeyIndex firstKey2 = keyIndex2;
            final KeyIndex itemKey2 = getKeyIndex("item");
            int idNode2;
            while ((idNode2 = itemIds.next()) > 0) {
                itemKey2.lookupKey(document.getStringValueX(idNode2));
                firstKey2.merge(itemKey2);
            }

            // Only tests whether any matched node has a type-19 attribute; a negative handle means
            // there is none.
            final int keywordsAttr =
                    document.orderNodes(
                            new StepIterator(new DupFilterIterator(firstKey2), document.getTypedAxisIterator(2, 19)), pathItem)
                            .setStartNode(pathItem)
                            .next();

            if (keywordsAttr >= 0) {
                // The same lookup is rebuilt because the iterators used for the test above have
                // already been consumed.
                final DTMAxisIterator itemIds3 =
                        document.getTypedAxisIterator(2, 16).setStartNode(pathItem);
                final KeyIndex keyIndex3 = createKeyIndex();
                keyIndex3.setDom(document);

                final KeyIndex firstKey3 = keyIndex3;
                final KeyIndex itemKey3 = getKeyIndex("item");
                int idNode3;
                while ((idNode3 = itemIds3.next()) > 0) {
                    itemKey3.lookupKey(document.getStringValueX(idNode3));
                    firstKey3.merge(itemKey3);
                }

                document.characters(
                        document.orderNodes(
                                new StepIterator(new DupFilterIterator(firstKey3), document.getTypedAxisIterator(2, 19)), pathItem)
                                .setStartNode(pathItem)
                                .next(),
                        keywords
                );
                // Comma after the attribute value, placed ahead of the item's own text.
                keywords.characters(_scharData0, 0, 1);
            }

            final DTMAxisIterator itemIds4 =
                    document.getTypedAxisIterator(2, 16).setStartNode(pathItem);
            final KeyIndex keyIndex4 = createKeyIndex();
            keyIndex4.setDom(document);

            final KeyIndex firstKey4 = keyIndex4;
            final KeyIndex itemKey4 = getKeyIndex("item");
            int idNode4;
            while ((idNode4 = itemIds4.next()) > 0) {
                itemKey4.lookupKey(document.getStringValueX(idNode4));
                firstKey4.merge(itemKey4);
            }

            // Type 3 is the DOM text node code, so this reaches the text children of the matched
            // nodes.
            final DTMAxisIterator itemTexts =
                    new StepIterator(new DupFilterIterator(firstKey4), document.getTypedAxisIterator(3, 3));
            final int textNode =
                    document.orderNodes(itemTexts, pathItem)
                            .setStartNode(pathItem)
                            .next();
            // normalize-space trims and collapses whitespace. An item with no text child
            // contributes an empty string but still gets its separator.
            characters(BasisLibrary.normalize_spaceF((textNode >= 0) ? document.getStringValueX(textNode) : ""), keywords);
            // getPosition equals getLast only on the final item, so no comma follows it.
            if (pathItems.getPosition() == pathItems.getLast()) continue;
            keywords.characters(_scharData0, 1, 1);
        }

        handler.addUniqueAttribute("CONTENT", keywords.getValue(), 0);
        handler.endElement("META");
        handler.startElement("TITLE");

        // The title is fixed text, then the type-20 attribute of current, more fixed text, then
        // each path item's normalized text with a one-character separator between items, then
        // closing fixed text.
        handler.characters(_scharData0, 2, 21);
        document.characters(
                document.getTypedAxisIterator(2, 20).setStartNode(current).next(),
                handler
        );
        handler.characters(_scharData0, 23, 32);
        DTMAxisIterator titleItems =
                new StepIterator(
                        document.getTypedAxisIterator(3, 17),
                        document.getTypedAxisIterator(3, 14)
                ).setStartNode(current);
        int titleItem;
        while ((titleItem = titleItems.next()) > 0) {
            final DTMAxisIterator itemIds6 =
                    document.getTypedAxisIterator(2, 16).setStartNode(titleItem);
            final KeyIndex keyIndex6 = createKeyIndex();
            keyIndex6.setDom(document);

            final KeyIndex firstKey6 = keyIndex6;
            final KeyIndex itemKey6 = getKeyIndex("item");
            int idNode6;
            while ((idNode6 = itemIds6.next()) > 0) {
                itemKey6.lookupKey(document.getStringValueX(idNode6));
                firstKey6.merge(itemKey6);
            }

            final DTMAxisIterator titleTexts =
                    new StepIterator(new DupFilterIterator(firstKey6), document.getTypedAxisIterator(3, 3));
            final int titleText =
                    document.orderNodes(titleTexts, titleItem)
                            .setStartNode(titleItem)
                            .next();
            // A missing text child gives an empty entry, so the separators still line up with the
            // items.
            characters(BasisLibrary.normalize_spaceF((titleText >= 0) ? document.getStringValueX(titleText) : ""), handler);
            if (titleItems.getPosition() == titleItems.getLast()) continue;
            handler.characters(_scharData0, 55, 1);
        }

        handler.characters(_scharData0, 56, 52);
        handler.endElement("TITLE");

        handler.startElement("META");
        // Fixed content-type declaration that does not depend on the document.
        handler.addUniqueAttribute("http-equiv", "Content-Type", 1);
        handler.addUniqueAttribute("content", "text/html; charset=iso-8859-1", 1);
        handler.endElement("META");
        // The CSS is fixed text split at gaps. Each gap gets the string value of the first type-21
        // child of the type-22 child at one position (5, 2, 6 or 3, via PrintTranslet$1 to $17).
        // Reordering slices or filters therefore changes which value lands in which rule.
        handler.startElement("STYLE");
        handler.characters(_scharData0, 108, 811);
        document.characters(
                new StepIterator(
                        document.getTypedAxisIterator(3, 21),
                        new CurrentNodeListIterator(
                                document.getTypedAxisIterator(3, 22),
                                new PrintTranslet$1(), current, this
                        )
                ).setStartNode(current).next(),
                handler
        );
        handler.characters(_scharData0, 919, 173);
        document.characters(
                new StepIterator(
                        document.getTypedAxisIterator(3, 21),
                        new CurrentNodeListIterator(
                                document.getTypedAxisIterator(3, 22),
                                new PrintTranslet$2(), current, this
                        )
                ).setStartNode(current).next(),
                handler
        );
        handler.characters(_scharData0, 1092, 195);
        // Width minus 10: the type-23 attribute of current is parsed as a number, so 180 gives
        // 170. A missing or non-numeric value gives NaN, which is written out as text.
        final int itemWidth1 = document.getTypedAxisIterator(2, 23).setStartNode(current).next();
        characters(BasisLibrary.realToString(BasisLibrary.stringToReal((itemWidth1 >= 0) ? document.getStringValueX(itemWidth1) : "") - 10), handler);
        handler.characters(_scharData0, 1287, 62);
        document.characters(
                new StepIterator(
                        document.getTypedAxisIterator(3, 21),
                        new CurrentNodeListIterator(
                                document.getTypedAxisIterator(3, 22),
                                new PrintTranslet$3(), current, this
                        )
                ).setStartNode(current).next(),
                handler
        );
        handler.characters(_scharData0, 1349, 235);
        // Same width-minus-10 calculation, this time for the next CSS rule.
        final int itemWidth2 = document.getTypedAxisIterator(2, 23).setStartNode(current).next();
        characters(BasisLibrary.realToString(BasisLibrary.stringToReal((itemWidth2 >= 0) ? document.getStringValueX(itemWidth2) : "") - 10), handler);
        handler.characters(_scharData0, 1584, 62);
        document.characters(
                new StepIterator(
                        document.getTypedAxisIterator(3, 21),
                        new CurrentNodeListIterator(
                                document.getTypedAxisIterator(3, 22),
                                new PrintTranslet$4(), current, this
                        )
                ).setStartNode(current).next(),
                handler
        );
        handler.characters(_scharData0, 1646, 274);
        // Third use of the reduced width; each use re-reads the attribute, so all three always
        // agree.
        final int itemWidth3 = document.getTypedAxisIterator(2, 23).setStartNode(current).next();
        characters(BasisLibrary.realToString(BasisLibrary.stringToReal((itemWidth3 >= 0) ? document.getStringValueX(itemWidth3) : "") - 10), handler);
        handler.characters(_scharData0, 1920, 99);
        document.characters(
                new StepIterator(
                        document.getTypedAxisIterator(3, 21),
                        new CurrentNodeListIterator(
                                document.getTypedAxisIterator(3, 22),
                                new PrintTranslet$5(), current, this
                        )
                ).setStartNode(current).next(),
                handler
        );
        handler.characters(_scharData0, 2019, 300);
        document.characters(
                new StepIterator(
                        document.getTypedAxisIterator(3, 21),
                        new CurrentNodeListIterator(
                                document.getTypedAxisIterator(3, 22),
                                new PrintTranslet$6(), current, this
                        )
                ).setStartNode(current).next(),
                handler
        );
        handler.characters(_scharData0, 2319, 346);
        document.characters(
                new StepIterator(
                        document.getTypedAxisIterator(3, 21),
                        new CurrentNodeListIterator(
                                document.getTypedAxisIterator(3, 22),
                                new PrintTranslet$7(), current, this
                        )
                ).setStartNode(current).next(),
                handler
        );
        handler.characters(_scharData0, 2665, 211);
        document.characters(
                new StepIterator(
                        document.getTypedAxisIterator(3, 21),
                        new CurrentNodeListIterator(
                                document.getTypedAxisIterator(3, 22),
                                new PrintTranslet$8(), current, this
                        )
                ).setStartNode(current).next(),
                handler
        );
        handler.characters(_scharData0, 2876, 298);
        // Here the type-23 value is copied unchanged, without the subtraction.
        document.characters(
                document.getTypedAxisIterator(2, 23).setStartNode(current).next(),
                handler
        );
        handler.characters(_scharData0, 3174, 99);
        document.characters(
                new StepIterator(
                        document.getTypedAxisIterator(3, 21),
                        new CurrentNodeListIterator(
                                document.getTypedAxisIterator(3, 22),
                                new PrintTranslet$9(), current, this
                        )
                ).setStartNode(current).next(),
                handler
        );
        handler.characters(_scharData0, 3273, 196);
        // Again the raw width value, for a later rule.
        document.characters(
                document.getTypedAxisIterator(2, 23).setStartNode(current).next(),
                handler
        );
        handler.characters(_scharData0, 3469, 99);
        document.characters(
                new StepIterator(
                        document.getTypedAxisIterator(3, 21),
                        new CurrentNodeListIterator(
                                document.getTypedAxisIterator(3, 22),
                                new PrintTranslet$10(), current, this
                        )
                ).setStartNode(current).next(),
                handler
        );
        handler.characters(_scharData0, 3568, 213);
        document.characters(
                new StepIterator(
                        document.getTypedAxisIterator(3, 21),
                        new CurrentNodeListIterator(
                                document.getTypedAxisIterator(3, 22),
                                new PrintTranslet$11(), current, this
                        )
                ).setStartNode(current).next(),
                handler
        );
        handler.characters(_scharData0, 3781, 74);
        document.characters(
                new StepIterator(
                        document.getTypedAxisIterator(3, 21),
                        new CurrentNodeListIterator(
                                document.getTypedAxisIterator(3, 22),
                                new PrintTranslet$12(), current, this
                        )
                ).setStartNode(current).next(),
                handler
        );
        handler.characters(_scharData0, 3855, 76);
        document.characters(
                new StepIterator(
                        document.getTypedAxisIterator(3, 21),
                        new CurrentNodeListIterator(
                                document.getTypedAxisIterator(3, 22),
                                new PrintTranslet$13(), current, this
                        )
                ).setStartNode(current).next(),
                handler
        );
        handler.characters(_scharData0, 3931, 132);
        document.characters(
                new StepIterator(
                        document.getTypedAxisIterator(3, 21),
                        new CurrentNodeListIterator(
                                document.getTypedAxisIterator(3, 22),
                                new PrintTranslet$14(), current, this
                        )
                ).setStartNode(current).next(),
                handler
        );
        handler.characters(_scharData0, 4063, 224);
        document.characters(
                new StepIterator(
                        document.getTypedAxisIterator(3, 21),
                        new CurrentNodeListIterator(
                                document.getTypedAxisIterator(3, 22),
                                new PrintTranslet$15(), current, this
                        )
                ).setStartNode(current).next(),
                handler
        );
        handler.characters(_scharData0, 4287, 225);
        document.characters(
                new StepIterator(
                        document.getTypedAxisIterator(3, 21),
                        new CurrentNodeListIterator(
                                document.getTypedAxisIterator(3, 22),
                                new PrintTranslet$16(), current, this
                        )
                ).setStartNode(current).next(),
                handler
        );
        handler.characters(_scharData0, 4512, 420);
        document.characters(
                new StepIterator(
                        document.getTypedAxisIterator(3, 21),
                        new CurrentNodeListIterator(
                                document.getTypedAxisIterator(3, 22),
                                new PrintTranslet$17(), current, this
                        )
                ).setStartNode(current).next(),
                handler
        );
        handler.characters(_scharData0, 4932, 278);
        handler.endElement("STYLE");

        // Emits one LINK per type-24 child of the nodes matched through each path item's ids, in
        // document order. Each LINK's HREF is the first text child of that node.
        DTMAxisIterator stylesheetItems =
                new StepIterator(
                        document.getTypedAxisIterator(3, 17),
                        document.getTypedAxisIterator(3, 14)
                ).setStartNode(current);
        int stylesheetItem;
        while ((stylesheetItem = stylesheetItems.next()) > 0) {
            final DTMAxisIterator itemIds12 =
                    document.getTypedAxisIterator(2, 16).setStartNode(stylesheetItem);
            final KeyIndex keyIndex12 = createKeyIndex();
            keyIndex12.setDom(document);

            final KeyIndex firstKey12 = keyIndex12;
            final KeyIndex itemKey12 = getKeyIndex("item");
            int idNode12;
            while ((idNode12 = itemIds12.next()) > 0) {
                itemKey12.lookupKey(document.getStringValueX(idNode12));
                firstKey12.merge(itemKey12);
            }

            // The results are deduplicated so that a node reached through two id values yields
            // only one LINK.
            final DTMAxisIterator stylesheetSteps =
                    new StepIterator(new DupFilterIterator(firstKey12), document.getTypedAxisIterator(3, 24));
            final DTMAxisIterator stylesheets =
                    document.orderNodes(stylesheetSteps, stylesheetItem)
                            .setStartNode(stylesheetItem);
            int stylesheet;
            while ((stylesheet = stylesheets.next()) > 0) {
                handler.startElement("LINK");
                handler.addUniqueAttribute("REL", "StyleSheet", 1);
                handler.addUniqueAttribute("TYPE", "text/css", 1);
                StringValueHandler href = super.stringValueHandler;

                document.characters(
                        document.getTypedAxisIterator(3, 3).setStartNode(stylesheet).next(),
                        href
                );
                // The value comes from the shared handler, which the next LINK and the BODY
                // attributes reuse.
                handler.addUniqueAttribute("HREF", href.getValue(), 4);
                handler.endElement("LINK");
            }
        }

        handler.endElement("HEAD");
        handler.startElement("BODY");
        final DTMAxisIterator contextPath = document.getTypedAxisIterator(2, 25);
        new CachedNodeListIterator(contextPath).setStartNode(current);
        // vLink and link both take the first type-21 child of the type-22 child at position 2
        // (PrintTranslet$18 and $19), so both attributes receive the same value.
        StringValueHandler vLink = super.stringValueHandler;
        document.characters(
                new StepIterator(
                        document.getTypedAxisIterator(3, 21),
                        new CurrentNodeListIterator(
                                document.getTypedAxisIterator(3, 22),
                                new PrintTranslet$18(), current, this
                        )
                ).setStartNode(current).next(),
                vLink
        );
        // Attributes belong to the open BODY element, so they must be added before H1 starts.
        handler.addUniqueAttribute("vLink", vLink.getValue(), 0);
        StringValueHandler link = super.stringValueHandler;
        document.characters(
                new StepIterator(
                        document.getTypedAxisIterator(3, 21),
                        new CurrentNodeListIterator(
                                document.getTypedAxisIterator(3, 22),
                                new PrintTranslet$19(), current, this
                        )
                ).setStartNode(current).next(),
                link
        );
        handler.addUniqueAttribute("link", link.getValue(), 0);
        handler.startElement("H1");
        // The heading is the first text child of current.
        document.characters(
                document.getTypedAxisIterator(3, 3).setStartNode(current).next(),
                handler
        );
        handler.endElement("H1");
        handler.startElement("DIV");
        handler.addUniqueAttribute("style", "margin-top:3", 1);
        // Breadcrumb over the path items after the first, since PrintTranslet$20 keeps positions
        // above 1. Each item becomes a span of its normalized text, resolved through the key like
        // the title.
        DTMAxisIterator pathSteps =
                new StepIterator(
                        document.getTypedAxisIterator(3, 17),
                        new CurrentNodeListIterator(
                                document.getTypedAxisIterator(3, 14),
                                new PrintTranslet$20(), current, this
                        )
                ).setStartNode(current);
        int pathStep;
        while ((pathStep = pathSteps.next()) > 0) {
            handler.startElement("span");
            handler.addUniqueAttribute("class", "path", 0);
            final DTMAxisIterator itemIds14 =
                    document.getTypedAxisIterator(2, 16).setStartNode(pathStep);
            final KeyIndex keyIndex14 = createKeyIndex();
            keyIndex14.setDom(document);

            final KeyIndex firstKey14 = keyIndex14;
            final KeyIndex itemKey14 = getKeyIndex("item");
            int idNode14;
            while ((idNode14 = itemIds14.next()) > 0) {
                itemKey14.lookupKey(document.getStringValueX(idNode14));
                firstKey14.merge(itemKey14);
            }

            final DTMAxisIterator stepTexts =
                    new StepIterator(new DupFilterIterator(firstKey14), document.getTypedAxisIterator(3, 3));
            final int stepText =
                    document.orderNodes(stepTexts, pathStep)
                            .setStartNode(pathStep)
                            .next();
            characters(BasisLibrary.normalize_spaceF((stepText >= 0) ? document.getStringValueX(stepText) : ""), handler);
            handler.endElement("span");
            // The separator goes only between spans and never after the last one.
            if (pathSteps.getPosition() == pathSteps.getLast()) continue;
            // Escaping is switched off so the separator's entity references reach the output as
            // written, and the previous state is then restored.
            final boolean setEsc2 = handler.setEscaping(false);
            handler.characters(_scharData0, 5210, 18);
            handler.setEscaping(setEsc2);
        }

        handler.endElement("DIV");

        final DTMAxisIterator filteredItem =
                new StepIterator(
                        document.getTypedAxisIterator(3, 17),
                        document.getTypedAxisIterator(3, 14)
                ).setStartNode(current);
        // A rule is drawn only when there are at least two path items. The count covers all of
        // them, including the first item that the breadcrumb skips.
        if (BasisLibrary.countF(filteredItem) > 1) {
            handler.startElement("HR");
            handler.endElement("HR");
        }

        // With escaping off, markup held as text in the body node is written raw; the earlier
        // escaping state is restored right after.
        final boolean setEsc1 = handler.setEscaping(false);
        // AbsoluteIterator starts from the document root regardless of current, taking the first
        // type-26 child of a type-15 child of the root.
        final DTMAxisIterator bodyContent =
                new AbsoluteIterator(
                        new StepIterator(
                                document.getTypedAxisIterator(3, 15),
                                document.getTypedAxisIterator(3, 26)
                        )
                ).setStartNode(current);
        document.characters(bodyContent.next(), handler);
        handler.setEscaping(setEsc1);
        handler.endElement("BODY");
    }

    /**
     * Template dispatch on expanded type. Types 0 and 9 run template$dot$0 and type 15 runs
     * template$dot$1. Container types recurse into their children, value types copy their string
     * value, and any other type is skipped. The loop ends when the iterator returns a negative
     * handle.
     */
    public final void applyTemplates(DOM document, DTMAxisIterator iterator,
                                SerializationHandler handler) throws TransletException, SAXException {
        int node;
        while ((node = iterator.next()) >= 0) {
            switch (document.getExpandedTypeID(node)) {
                case 0:
                case 9:
                    template$dot$0(document, iterator, handler, node);
                    break;
                case 1:
                case 14:
                case 17:
                case 18:
                case 21:
                case 22:
                case 24:
                case 26:
                    // Recursing into children means text deeper inside these nodes is still copied
                    // to the output.
                    applyTemplates(document, document.getChildren(node), handler);
                    break;
                case 2:
                case 3:
                case 16:
                case 19:
                case 20:
                case 23:
                case 25:
                    document.characters(node, handler);
                    break;
                case 15:
                    template$dot$1(document, iterator, handler, node);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Installs the name tables so makeDOMAdapter can map types. It also sets the output to
     * indented HTML with media type text/html and no doctype.
     */
    public PrintTranslet()
    {
        super.namesArray = _sNamesArray;
        super.urisArray = _sUrisArray;
        super.typesArray = _sTypesArray;
        super.namespaceArray = _sNamespaceArray;
        super.transletVersion = 101;
        super._version = "4.0";
        super._method = "html";
        super._doctypeSystem = null;
        super._doctypePublic = null;
        super._mediaType = "text/html";
        super._indent = true;
    }
}
