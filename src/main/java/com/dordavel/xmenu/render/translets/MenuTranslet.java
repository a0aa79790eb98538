/*
 * Renders one HTML page from a menu document as an XSLTC translet. transform wraps the DOM, fills
 * the "item" key index, resolves the _REQUEST_URL and _REQUEST_METHOD parameters, and then feeds
 * the document to applyTemplates. applyTemplates picks a template by expanded type: template$dot$0
 * opens the HTML element and template$dot$1 writes the whole HEAD and BODY. applyTemplates1 sends
 * left-menu items to template$dot$2. Literal markup, CSS and JavaScript are slices of the shared
 * _scharData0 array, and computed attribute values are assembled in the inherited
 * stringValueHandler. The key index must be filled before any template runs, because the templates
 * read it through getKeyIndex.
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
 * Instances keep only the per-run DOM adapter and the two parameter values. The static tables
 * below are handed to AbstractTranslet by the constructor, as shared references.
 */
public class MenuTranslet extends AbstractTranslet {

    /**
     * Set by the three-argument transform to the adapter from makeDOMAdapter. It is the DOM passed
     * to buildKeys, topLevel and applyTemplates for that run.
     */
    public DOM _dom;
    /**
     * Holds whatever topLevel resolved for _REQUEST_URL. It is read through BasisLibrary.stringF
     * when the printable-view link is built, so a URL supplied by the caller ends up in that
     * link's href.
     */
    public Object _REQUEST_URL;
    /**
     * Holds whatever topLevel resolved for _REQUEST_METHOD. The printable-view link is only
     * written when this value passes the comparison with "GET".
     */
    public Object _REQUEST_METHOD;

    /**
     * _sNamesArray, _sUrisArray and _sTypesArray are parallel: entry i of each describes the same
     * name. All three must keep the same length (27 here) and the same order.
     */
    protected static String[] _sNamesArray;
    protected static String[] _sUrisArray;
    protected static int[] _sTypesArray;
    protected static String[] _sNamespaceArray;
    /**
     * Every literal text the templates emit is read from this one array as an (offset, length)
     * slice. Inserting or deleting a single character shifts every later offset used in the
     * templates. The last slice read starts at 7798 with length 6 and so ends at 7804.
     */
    protected static char[] _scharData0;
    static  {
        // "title" occurs twice, at indexes 4 and 6. Only the matching _sTypesArray entries, 1 and
        // 2, tell the two apart, so removing one as a duplicate would misalign all three arrays.
        _sNamesArray = (new String[] {
            "item", "menu", "id", "match-path", "title", "keywords", "title", "palette", 
            "color", "item-width", "stylesheet", "width", "context-path", "href", "slogan", "hidden", 
            "height", "left-menu-level", "name", "adornment", "background-image", "image-path", "help-uri", "renderer-name-parameter", 
            "body", "copyright-notice", "expand-mode"
        });
        // Every name has a null URI, so none of the names the templates use is
        // namespace-qualified.
        _sUrisArray = (new String[] {
            null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, 
            null, null, null, null, null, null, null, null, 
            null, null, null
        });
        // One entry per name, each 1 or 2. For example, index 0 ("item") holds 1 and index 2
        // ("id") holds 2.
        _sTypesArray = (new int[] {
            1, 1, 2, 1, 1, 2, 2, 1, 
            1, 2, 1, 2, 2, 2, 1, 2, 
            2, 2, 2, 1, 2, 2, 2, 2, 
            1, 1, 2
        });
        // Empty: no namespace prefixes are registered with the runtime.
        _sNamespaceArray = (new String[] {
        });
        // The two leading commas are the list separators used for the keywords META. The rest is
        // CSS rules, JavaScript functions and HTML fragments, cut at the points where document
        // values are inserted. That cutting is why several CSS properties in the text end with an
        // empty value.
        _scharData0 = ",,\n            \t[\n                /                        \n            \t]\n             \n                <!-- \n\t\t\t\t.box {\n\t                PADDING-RIGHT: 10px; \n\t                PADDING-LEFT: 10px; \n\t                FONT-SIZE: 11px; \n\t                PADDING-BOTTOM: 10px; \n\t                LINE-HEIGHT: 14px; \n\t                PADDING-TOP: 15px; \n\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n\t                TEXT-DECORATION: none\n\t\t        }\n\t\t\t\t\n\t\t\t\t.med {\n\t                FONT-SIZE: 11px; \n\t                MARGIN-BOTTOM: 2px; \n\t                VERTICAL-ALIGN: middle; \n\t                LINE-HEIGHT: 16px; \n\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n\t                TEXT-DECORATION: none\n\t\t        }\n\t\t\t\t\n\t\t\t\t.medtop {\n\t                FONT-SIZE: 11px; \n\t                MARGIN-BOTTOM: 2px; \n\t                VERTICAL-ALIGN: middle; \n\t                COLOR: ; \n\t                LINE-HEIGHT: 16px; FONT-FAMILY: Arial, Helvetica, sans-serif\n\t\t        }\n\t\t\t\t\n\t\t\t\t.standard {\n\t                FONT-SIZE: 12px; \n\t                COLOR: ; \n\t                LINE-HEIGHT: 16px; \n\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n\t                TEXT-DECORATION: none\n\t\t        }\n\t\t\t\n\t\t\t\t.sidenav {\n\t                width: ; \n\t                FONT-SIZE: 11px; \n\t                COLOR: ; \n\t                TEXT-INDENT: 10px; \n\t                LINE-HEIGHT: 20px; \n\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n\t                TEXT-DECORATION: none\n\t\t        }\t\n\t\t\t\t\n\t\t\t\tA.sidenav {\n\t                width: ; \n\t                FONT-SIZE: 11px; \n\t                COLOR: ; \n\t                TEXT-INDENT: 0px; \n\t                LINE-HEIGHT: 15px; \n\t                margin-left: 20px;\n\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n\t                TEXT-DECORATION: none\n\t\t        }\t\n\t\t\t\t\n\t\t\t\t.sidenavtopic {\n\t                width: ; \n\t                FONT-WEIGHT: bold; \n\t                FONT-SIZE: 12px; \n\t                COLOR: ; \n\t                TEXT-INDENT: 5px; \n\t                LINE-HEIGHT: 20px; \n\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n\t                TEXT-DECORATION: none\n\t\t        }\n\t\t\t\t\n\t\t\t\t.ol {\n\t                FONT-WEIGHT: normal; \n\t                FONT-SIZE: 8pt; \n\t                COLOR: ; \n\t                LINE-HEIGHT: normal; FONT-STYLE: normal; \n\t                FONT-VARIANT: normal\n\t\t        }\n\t\t\t\t\n\t\t\t\t.tabletop {\n\t                PADDING-RIGHT: 10px; \n\t                PADDING-LEFT: 10px; \n\t                FONT-WEIGHT: bold; \n\t                FONT-SIZE: 16px; \n\t                PADDING-BOTTOM: 10px; \n\t                COLOR: ; \n\t                LINE-HEIGHT: 18px; \n\t                PADDING-TOP: 10px; \n\t                FONT-STYLE: italic; \n\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n\t                BACKGROUND-COLOR: ; \n\t                TEXT-DECORATION: none\n\t\t        }\n\t\t\t\t\n\t\t\t\t.text {\n\t                FONT-SIZE: 12px; \n\t                LINE-HEIGHT: 16px; \n\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n\t                TEXT-DECORATION: none\n\t\t        }\n\t\t\t\t\n\t\t\t\t.topnav {\n\t                width: ; \n\t                FONT-WEIGHT: bold; \n\t                FONT-SIZE: 12px; \n\t                COLOR: ; \n\t                TEXT-INDENT: 5px; \n\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n\t                TEXT-DECORATION: none\n\t\t        }\n\t\t\t\t\n\t\t\t\t.topnavon {\n\t                width: ; \n\t                FONT-WEIGHT: bold; \n\t                FONT-SIZE: 12px; \n\t                COLOR: ; \n\t                TEXT-INDENT: 4px; \n\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n\t                TEXT-DECORATION: none\n\t\t        }\n\t\t\t\t\n\t\t\t\t.topnavtableoff {\n\t                BACKGROUND-COLOR: \n\t\t        }\n\t\t\t\t\n\t\t\t\t.topnavtableon {\n\t                BACKGROUND-COLOR: \n\t\t        }\n\t\t\t\t\n\t\t\t\t.topnavtableover {\n\t                BACKGROUND-COLOR: \n\t\t        }\n\t\t\t\t\n\t\t\t\t.username {\n\t                FONT-WEIGHT: normal; \n\t                FONT-SIZE: 11px; \n\t                COLOR: ; \n\t                LINE-HEIGHT: 12px; \n\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n\t                TEXT-DECORATION: none\n\t\t        }\n\t\t\t\t\n\t\t\t\tP {\n\t                FONT-SIZE: 12px; \n\t                COLOR: ; \n\t                LINE-HEIGHT: 16px; \n\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n\t                TEXT-DECORATION: none\n\t\t\t        }\n\t\t\t\n\t\t\t\tLI {\n\t                FONT-SIZE: 12px; \n\t                COLOR: ; \n\t                LINE-HEIGHT: 16px; \n\t                FONT-FAMILY: Arial, Helvetica, sans-serif; \n\t                TEXT-DECORATION: none\n\t\t        }\n\t\t\t\t\n\t\t\t\tTD {\n\t                FONT-SIZE: 12px; \n\t                FONT-FAMILY: Arial, Helvetica, sans-serif\n\t\t        }\n\t\t\t\t\n\t\t\t\tA.path:link, A.path:active, A.path:visited {\n\t\t\t\t    font-family: Arial, Helvetica, sans-serif;\n\t\t\t\t    font-style: normal;\n\t\t\t\t    color: ;\n\t\t\t\t    text-decoration: none;\n\t\t\t\t}\n\t\t\t\t\n\t\t\t\t\n\t\t\t\tA.path:hover {\n\t\t\t\t    font-family: Arial, Helvetica, sans-serif;\n\t\t\t\t    font-style: normal;\n\t\t\t\t    color: blue;\n\t\t\t\t    text-decoration: underline;\n\t\t\t\t}\n                \n                \n                 --> \n            <!--\n\t\t\t\tfunction topItemOver(navTD, caption) {\n\t\t\t\t\tif (!navTD.contains(event.fromElement)) {\n\t\t\t\t\t\tnavTD.style.backgroundColor='';\n\t\t\t\t\t    window.status=caption;\n\t\t\t\t    }\n\t\t\t\t    return true;\n\t\t\t\t}\n\t\t\t\t\n\t\t\t\tfunction topItemOut(navTD, caption) {\n\t\t\t\t\tif (!navTD.contains(event.toElement)) {\n\t\t\t\t\t        navTD.style.backgroundColor='';\n\t\t\t\t\t        window.status=caption;\n\t\t\t\t\t}\n\t\t\t\t    return true;\n\t\t\t\t}\n\t\t\t\t\n\t\t\t\tfunction leftSubItemOver(navTD, caption) {\n\t\t\t\t    if (!navTD.contains(event.fromElement)) {\n\t\t\t\t            navTD.style.backgroundColor='';\n\t\t\t\t            window.status=caption;\n\t\t\t\t    }\n\t\t\t\t    return true;\n\t\t\t\t}\n\t\t\t\t\n\t\t\t\tfunction leftSubItemOut(navTD, caption) {\n\t\t\t\t    if (!navTD.contains(event.toElement)) {\n\t\t\t\t            navTD.style.backgroundColor='';\n\t\t\t\t            window.status=caption;\n\t\t\t\t    }\n\t\t\t\t    return true;\n\t\t\t\t}\n\t\t\t\t\n\t\t\t\tfunction leftItemOver(navTD, caption) {\n\t\t\t\t    if (!navTD.contains(event.fromElement)) {\n\t\t\t\t        window.status=caption;\n\t\t\t\t    }\n\t\t\t\t}\n\t\t\t\t\n\t\t\t\tfunction leftItemOut(navTD, caption) {\n\t\t\t\t    if (!navTD.contains(event.toElement)) {\n\t\t\t\t\t    window.status=caption;\n\t\t\t\t\t}\n\t\t\t\t}\n\t\t\t\t\n\t\t\t\tfunction help(help) {\n\t\t\t\t    helpWindow = window.open(help, 'helpWin', 'width=400,height=300,left=0,top=0,scrollbars=yes,resizable=yes,toolbar=no,location=no')\n\t\t\t\t    helpWindow.window.focus()\n\t\t\t\t    return true;\n\t\t\t\t}\n\t\t\t\t\n\t\t\t\t\n\t\t\t\tfunction openWin(url, width, height) {\n\t\t\t\t\twindowName  = \"buttons\";\n\t\t\t\t\tparams      = \"toolbar=0,\";\n\t\t\t\t\tparams     += \"location=0,\";\n\t\t\t\t\tparams     += \"directories=0,\";\n\t\t\t\t\tparams     += \"status=0,\";\n\t\t\t\t\tparams     += \"menubar=0,\";\n\t\t\t\t\tparams     += \"scrollbars=0,\";\n\t\t\t\t\tparams     += \"resizable=0,\";\n\t\t\t\t\t\n\t\t\t\t\tparams += \"width=\"+width+\",\";\n\t\t\t\t\tparams += \"height=\"+height;\n\t\t\t\t\t\n\t\t\t\t\twin = window.open(url, windowName, params);\n\t\t\t\t}                \n            \n\t            // -->\n                                border-bottom:1px solid ; \n                                margin-top:5px\n                            \n                                color:\n                                color:; margin-left:15px \">\n                            \n                        Home\n                    \n                        Home\n                    &nbspheight:background-image:url('/');&nbsp; &gt; &nbsp;&nbsp;&nbsp;help(''); return false;?&?=printable                            \t\n\t                            \t\tPrint\t                            \t\t\n\n\t                            \tcolor: | leftItemOver(this, '')border-bottom: 1 solid leftSubItemOver(this, '')leftSubItemOver(this, '')border-bottom: 1 solid &nbsp;".toCharArray();
    }

    /**
     * Walks the nodes returned by axis iterator 4 from node. For every node of expanded type 14 or
     * 15, each type-16 node found on axis 2 adds its string to the "item" key, mapped to the
     * node's ident. transform calls this with node 0 before any template, so later
     * getKeyIndex("item") lookups see the complete index. Two nodes carrying the same id string
     * are both stored under it, and a lookup on that string returns both.
     */
    public void buildKeys(DOM document, DTMAxisIterator iterator, SerializationHandler handler, int node)
        throws TransletException
    {
        // indexes every item and menu element by its id attribute under the "item" key
        DTMAxisIterator descendants = document.getAxisIterator(4).setStartNode(node);
        int current;
        while ((current = descendants.next()) > 0)
        {
            boolean flag;
            // The two-way type test decides which nodes get indexed. Nodes of any other type are
            // passed over without work.
            if(document.getExpandedTypeID(current) == 14)
                flag = true;
            else
            if(document.getExpandedTypeID(current) == 15)
                flag = true;
            else
                flag = false;
            if(flag)
            {
                // The index stores the node identity from getNodeIdent rather than the iterator
                // handle held in current.
                int ident = document.getNodeIdent(current);
                DTMAxisIterator ids = document.getTypedAxisIterator(2, 16).setStartNode(current);
                int idNode;
                while ((idNode = ids.next()) >= 0)
                {
                    // A node with several type-16 values is stored once per value, so it can be
                    // found by any of them.
                    buildKeyIndex("item", ident, document.getStringValueX(idNode));
                    // Repeating this for every value sets the same DOM again each time, so the
                    // result doesn't depend on how many values were indexed.
                    setKeyIndexDom("item", document);
                }
            }
        }
    }

    /**
     * Registers the global parameters.
     */
    public void topLevel(DOM document, DTMAxisIterator iterator, SerializationHandler handler)
        throws TransletException
    {
        // With the third argument true, addParameter keeps a value the caller already supplied and
        // only otherwise stores the empty-string default. Both fields therefore carry the external
        // values when they were set before transform.
        _REQUEST_URL = addParameter("_REQUEST_URL", "", true);
        _REQUEST_METHOD = addParameter("_REQUEST_METHOD", "", true);
    }

    /**
     * Writes to the first handler only.
     */
    public void transform(DOM document, SerializationHandler[] handlers)
        throws TransletException
    {
        // An empty handlers array fails here with ArrayIndexOutOfBoundsException before any output
        // is produced.
        transform(document, handlers[0]);
    }

    /**
     * Drives one run in a fixed order: wrap the DOM, copy output settings to handler, index keys,
     * resolve parameters, and only then emit document events and templates. The handler sees
     * startDocument before any element and endDocument after the last one.
     */
    public void transform(DOM document, DTMAxisIterator iterator, SerializationHandler handler)
        throws TransletException
    {
        _dom = makeDOMAdapter(document);
        // Passes the html method, indent flag and media type set in the constructor on to handler,
        // before any output is written.
        transferOutputSettings(handler);
        // Node 0 is the starting point for indexing. This must run before applyTemplates, because
        // template$dot$1 and its loops read the "item" key.
        buildKeys(_dom, iterator, handler, 0);
        // Parameters are resolved before templates run, so _REQUEST_URL and _REQUEST_METHOD hold
        // their values when the print link is built.
        topLevel(_dom, iterator, handler);
        try
        {
            handler.startDocument();
            // The caller's iterator supplies the nodes where template matching starts. Each node
            // is dispatched by its expanded type.
            applyTemplates(_dom, iterator, handler);
            handler.endDocument();
        }
        catch(TransletException e)
        {
            // TransletException is itself a SAXException, so catching it first keeps the
            // SAXException branch below from wrapping it a second time.
            throw e;
        }
        catch(SAXException e)
        {
            // Other SAX failures from the serializer are wrapped, so callers only have to handle
            // TransletException.
            throw new TransletException(e);
        }
    }

    /**
     * Writes the whole page for a node of expanded type 15. The HEAD holds two META values, TITLE,
     * inline STYLE, LINK and SCRIPT. The BODY is a stack of tables: header, top menu, left menu
     * beside the content, bottom menu, then a closing block. Below, "type-N node" means a node
     * found through getTypedAxisIterator with expanded type N, and "type-N value" means its
     * string. Values come from node itself, from nodes found through the "item" key, or from
     * AbsoluteIterator paths anchored at the document root.
     */
    public void template$dot$1(DOM document, DTMAxisIterator iterator, SerializationHandler handler, int node)
        throws SAXException
    {
        StringValueHandler valueHandler;
        DTMAxisIterator ids;
        KeyIndex items;
        KeyIndex key;
        int id;
        boolean escaping;
        int widthNode;
        handler.startElement("HEAD");
        handler.startElement("META");
        handler.addUniqueAttribute("NAME", "description", 1);
        // stringValueHandler gathers text until getValue is called. Every computed attribute value
        // below is built this way before being passed to addUniqueAttribute or addAttribute.
        valueHandler = stringValueHandler;
        // The type-17 step runs from node, keeps only the type-14 nodes the MenuTranslet$0 filter
        // accepts, and yields their type-16 nodes. Their strings are the key values looked up
        // next.
        ids = new StepIterator(new StepIterator(document.getTypedAxisIterator(3, 17),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 14), new MenuTranslet$0(), node, this)),
                document.getTypedAxisIterator(2, 16)).setStartNode(node);
        // A fresh KeyIndex collects the union of all matches. lookupKey positions the shared
        // "item" index on one value, and merge adds its nodes to items. A value with no entry
        // therefore contributes nothing.
        items = createKeyIndex();
        items.setDom(document);
        key = getKeyIndex("item");
        // Each lookupKey call repositions the same shared index, so its matches are merged into
        // items before the next value is looked up.
        while ((id = ids.next()) > 0)
        {
            key.lookupKey(document.getStringValueX(id));
            items.merge(key);
        }
        // DupFilterIterator drops nodes found through more than one id, and orderNodes puts the
        // rest in document order. next then takes only the first type-18 node, so later matches
        // are ignored.
        document.characters(document.orderNodes(new StepIterator(new DupFilterIterator(items),
                document.getTypedAxisIterator(3, 18)), node).setStartNode(node).next(), valueHandler);
        handler.addUniqueAttribute("CONTENT", valueHandler.getValue(), 0);
        handler.endElement("META");
        handler.startElement("META");
        handler.addUniqueAttribute("NAME", "keywords", 1);
        valueHandler = stringValueHandler;
        // Each pathItem is a type-14 node reached through a type-17 node from node. The same path
        // expression drives the TITLE at 208 and the LINK elements at 320.
        DTMAxisIterator pathItems = new StepIterator(document.getTypedAxisIterator(3, 17),
                document.getTypedAxisIterator(3, 14)).setStartNode(node);
        int pathItem;
        while ((pathItem = pathItems.next()) > 0)
        {
            // Every expression that goes through the "item" key rebuilds ids and items from
            // pathItem. No merged index is shared between two lookups, even for the same item.
            ids = document.getTypedAxisIterator(2, 16).setStartNode(pathItem);
            items = createKeyIndex();
            items.setDom(document);
            key = getKeyIndex("item");
            while ((id = ids.next()) > 0)
            {
                key.lookupKey(document.getStringValueX(id));
                items.merge(key);
            }
            // The type-19 value and the comma slice at offset 0 are only written when a key match
            // has that value. An item without one contributes just its text, so a value "menu"
            // with text "Home" adds "menu,Home", while no value adds "Home".
            if (document.orderNodes(new StepIterator(new DupFilterIterator(items), document.getTypedAxisIterator(2, 19)),
                    pathItem).setStartNode(pathItem).next() >= 0)
            {
                ids = document.getTypedAxisIterator(2, 16).setStartNode(pathItem);
                items = createKeyIndex();
                items.setDom(document);
                key = getKeyIndex("item");
                while ((id = ids.next()) > 0)
                {
                    key.lookupKey(document.getStringValueX(id));
                    items.merge(key);
                }
                document.characters(document.orderNodes(new StepIterator(new DupFilterIterator(items),
                        document.getTypedAxisIterator(2, 19)), pathItem).setStartNode(pathItem).next(), valueHandler);
                valueHandler.characters(_scharData0, 0, 1);
            }
            ids = document.getTypedAxisIterator(2, 16).setStartNode(pathItem);
            items = createKeyIndex();
            items.setDom(document);
            key = getKeyIndex("item");
            while ((id = ids.next()) > 0)
            {
                key.lookupKey(document.getStringValueX(id));
                items.merge(key);
            }
            // The first type-3 node among the key matches supplies the text. normalize_spaceF
            // trims and collapses runs of whitespace, so "  Site   Map " becomes "Site Map". A
            // missing node gives the empty string.
            int textNode = document.orderNodes(new StepIterator(new DupFilterIterator(items),
                    document.getTypedAxisIterator(3, 3)), pathItem).setStartNode(pathItem).next();
            characters(BasisLibrary.normalize_spaceF(textNode >= 0 ? document.getStringValueX(textNode) : ""), valueHandler);
            // getLast counts the whole path, so the comma slice at offset 1 goes between items and
            // not after the last. Three items get two separators.
            if (pathItems.getPosition() != pathItems.getLast())
                valueHandler.characters(_scharData0, 1, 1);
        }
        // valueHandler has gathered text across every pathItem iteration, so this single CONTENT
        // value holds the whole list.
        handler.addUniqueAttribute("CONTENT", valueHandler.getValue(), 0);
        handler.endElement("META");
        handler.startElement("TITLE");
        // The TITLE starts with node's first type-20 value, followed by a fixed 32-character
        // slice.
        document.characters(document.getTypedAxisIterator(2, 20).setStartNode(node).next(), handler);
        handler.characters(_scharData0, 2, 32);
        pathItems = new StepIterator(document.getTypedAxisIterator(3, 17),
                document.getTypedAxisIterator(3, 14)).setStartNode(node);
        // The same loop as the keywords, except the normalized texts go straight to handler. The
        // one-character slice at 34 goes between items and not after the last, and a 52-character
        // slice closes the title.
        while ((pathItem = pathItems.next()) > 0)
        {
            ids = document.getTypedAxisIterator(2, 16).setStartNode(pathItem);
            items = createKeyIndex();
            items.setDom(document);
            key = getKeyIndex("item");
            while ((id = ids.next()) > 0)
            {
                key.lookupKey(document.getStringValueX(id));
                items.merge(key);
            }
            int textNode = document.orderNodes(new StepIterator(new DupFilterIterator(items),
                    document.getTypedAxisIterator(3, 3)), pathItem).setStartNode(pathItem).next();
            characters(BasisLibrary.normalize_spaceF(textNode >= 0 ? document.getStringValueX(textNode) : ""), handler);
            if (pathItems.getPosition() != pathItems.getLast())
                handler.characters(_scharData0, 34, 1);
        }
        handler.characters(_scharData0, 35, 52);
        handler.endElement("TITLE");
        handler.startElement("META");
        handler.addUniqueAttribute("http-equiv", "Content-Type", 1);
        // The Content-Type META is constant and doesn't depend on anything in the document.
        handler.addUniqueAttribute("content", "text/html; charset=iso-8859-1", 1);
        handler.endElement("META");
        handler.startElement("STYLE");
        // The STYLE body alternates constant CSS slices with single inserted values. The offsets
        // run contiguously from 87 to 5189, each slice starting where the previous one ended, so
        // resizing one slice means shifting all later offsets.
        handler.characters(_scharData0, 87, 811);
        // Each inserted value is the first type-21 node under a type-22 node that the numbered
        // MenuTranslet filter accepts. Only the first match is used even when the filter accepts
        // several. Each insertion point has its own filter class, so each can pick a different
        // node.
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$1(), node, this))
                .setStartNode(node).next(), handler);
        handler.characters(_scharData0, 898, 173);
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$2(), node, this))
                .setStartNode(node).next(), handler);
        handler.characters(_scharData0, 1071, 195);
        // The type-23 value is read as a number and reduced by 10 before output. "150" becomes
        // 140.0, which realToString prints as "140". A missing or non-numeric value such as
        // "150px" gives NaN, printed as "NaN".
        widthNode = document.getTypedAxisIterator(2, 23).setStartNode(node).next();
        characters(BasisLibrary.realToString(BasisLibrary.stringToReal(widthNode >= 0 ? document.getStringValueX(widthNode)
                : "") - 10), handler);
        handler.characters(_scharData0, 1266, 62);
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$3(), node, this))
                .setStartNode(node).next(), handler);
        handler.characters(_scharData0, 1328, 235);
        // Each of the three reduced widths re-reads the value from node, so all three get the same
        // result.
        widthNode = document.getTypedAxisIterator(2, 23).setStartNode(node).next();
        characters(BasisLibrary.realToString(BasisLibrary.stringToReal(widthNode >= 0 ? document.getStringValueX(widthNode)
                : "") - 10), handler);
        handler.characters(_scharData0, 1563, 62);
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$4(), node, this))
                .setStartNode(node).next(), handler);
        handler.characters(_scharData0, 1625, 274);
        widthNode = document.getTypedAxisIterator(2, 23).setStartNode(node).next();
        characters(BasisLibrary.realToString(BasisLibrary.stringToReal(widthNode >= 0 ? document.getStringValueX(widthNode)
                : "") - 10), handler);
        handler.characters(_scharData0, 1899, 99);
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$5(), node, this))
                .setStartNode(node).next(), handler);
        handler.characters(_scharData0, 1998, 300);
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$6(), node, this))
                .setStartNode(node).next(), handler);
        handler.characters(_scharData0, 2298, 346);
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$7(), node, this))
                .setStartNode(node).next(), handler);
        handler.characters(_scharData0, 2644, 211);
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$8(), node, this))
                .setStartNode(node).next(), handler);
        handler.characters(_scharData0, 2855, 298);
        // Here the type-23 value is copied as is, without the subtraction used in the earlier
        // rules.
        document.characters(document.getTypedAxisIterator(2, 23).setStartNode(node).next(), handler);
        handler.characters(_scharData0, 3153, 99);
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$9(), node, this))
                .setStartNode(node).next(), handler);
        handler.characters(_scharData0, 3252, 196);
        // Same unmodified type-23 value as at 279.
        document.characters(document.getTypedAxisIterator(2, 23).setStartNode(node).next(), handler);
        handler.characters(_scharData0, 3448, 99);
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$10(), node, this))
                .setStartNode(node).next(), handler);
        handler.characters(_scharData0, 3547, 213);
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$11(), node, this))
                .setStartNode(node).next(), handler);
        handler.characters(_scharData0, 3760, 74);
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$12(), node, this))
                .setStartNode(node).next(), handler);
        handler.characters(_scharData0, 3834, 76);
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$13(), node, this))
                .setStartNode(node).next(), handler);
        handler.characters(_scharData0, 3910, 132);
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$14(), node, this))
                .setStartNode(node).next(), handler);
        handler.characters(_scharData0, 4042, 224);
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$15(), node, this))
                .setStartNode(node).next(), handler);
        handler.characters(_scharData0, 4266, 225);
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$16(), node, this))
                .setStartNode(node).next(), handler);
        handler.characters(_scharData0, 4491, 420);
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$17(), node, this))
                .setStartNode(node).next(), handler);
        handler.characters(_scharData0, 4911, 278);
        // After this element, no further CSS text is written.
        handler.endElement("STYLE");
        // For every path item, each type-24 node among its key matches produces one LINK. The HREF
        // is that node's first type-3 text. Items with no such node add no LINK.
        pathItems = new StepIterator(document.getTypedAxisIterator(3, 17),
                document.getTypedAxisIterator(3, 14)).setStartNode(node);
        while ((pathItem = pathItems.next()) > 0)
        {
            ids = document.getTypedAxisIterator(2, 16).setStartNode(pathItem);
            items = createKeyIndex();
            items.setDom(document);
            key = getKeyIndex("item");
            while ((id = ids.next()) > 0)
            {
                key.lookupKey(document.getStringValueX(id));
                items.merge(key);
            }
            DTMAxisIterator stylesheets = document.orderNodes(new StepIterator(new DupFilterIterator(items),
                    document.getTypedAxisIterator(3, 24)), pathItem).setStartNode(pathItem);
            int stylesheet;
            while ((stylesheet = stylesheets.next()) > 0)
            {
                handler.startElement("LINK");
                handler.addUniqueAttribute("REL", "StyleSheet", 1);
                handler.addUniqueAttribute("TYPE", "text/css", 1);
                valueHandler = stringValueHandler;
                // The HREF is collected in valueHandler first, because an attribute value has to
                // be complete before addUniqueAttribute is called.
                document.characters(document.getTypedAxisIterator(3, 3).setStartNode(stylesheet).next(), valueHandler);
                handler.addUniqueAttribute("HREF", valueHandler.getValue(), 4);
                handler.endElement("LINK");
            }
        }

        // Each script slice is written with escaping switched off, so quotes and comparison
        // characters in the JavaScript stay literal. The filtered values between the slices go out
        // with the handler's previous escaping setting.
        handler.startElement("SCRIPT");
        handler.addUniqueAttribute("language", "JavaScript", 1);
        // setEscaping returns the previous state. It is restored right after each slice, so
        // document text keeps being escaped as before.
        escaping = handler.setEscaping(false);
        handler.characters(_scharData0, 5189, 130);
        handler.setEscaping(escaping);
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$18(), node, this))
                .setStartNode(node).next(), handler);
        escaping = handler.setEscaping(false);
        handler.characters(_scharData0, 5319, 206);
        handler.setEscaping(escaping);
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$19(), node, this))
                .setStartNode(node).next(), handler);
        escaping = handler.setEscaping(false);
        handler.characters(_scharData0, 5525, 220);
        handler.setEscaping(escaping);
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$20(), node, this))
                .setStartNode(node).next(), handler);
        escaping = handler.setEscaping(false);
        handler.characters(_scharData0, 5745, 223);
        handler.setEscaping(escaping);
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$21(), node, this))
                .setStartNode(node).next(), handler);
        escaping = handler.setEscaping(false);
        // The last and longest script slice, 1107 characters, ends at 7075, where the header
        // styles begin.
        handler.characters(_scharData0, 5968, 1107);
        handler.setEscaping(escaping);
        handler.endElement("SCRIPT");
        handler.endElement("HEAD");
        handler.startElement("BODY");
        // The vLink and link values come from the MenuTranslet$22 and $23 filters, each taking the
        // first matching type-21 node.
        valueHandler = stringValueHandler;
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$22(), node, this))
                .setStartNode(node).next(), valueHandler);
        handler.addUniqueAttribute("vLink", valueHandler.getValue(), 0);
        valueHandler = stringValueHandler;
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$23(), node, this))
                .setStartNode(node).next(), valueHandler);
        handler.addUniqueAttribute("link", valueHandler.getValue(), 0);
        // Header table. Its width is node's type-25 value, and its single right-aligned cell holds
        // one link around the page heading.
        handler.startElement("TABLE");
        handler.addUniqueAttribute("cellSpacing", "0", 1);
        handler.addUniqueAttribute("cellPadding", "10", 1);
        handler.addUniqueAttribute("border", "0", 1);
        valueHandler = stringValueHandler;
        // node's type-25 value sets the width of this table and of the two later full-width tables
        // at 458 and 880.
        document.characters(document.getTypedAxisIterator(2, 25).setStartNode(node).next(), valueHandler);
        handler.addUniqueAttribute("width", valueHandler.getValue(), 0);
        handler.startElement("TBODY");
        handler.startElement("TR");
        handler.addUniqueAttribute("align", "right", 1);
        handler.startElement("TD");
        handler.startElement("A");
        handler.addAttribute("style", "TEXT-DECORATION:none");
        // The title attribute is only added when node has a type-20 value, so a node without one
        // produces a link with no tooltip.
        if (document.getTypedAxisIterator(2, 20).setStartNode(node).next() >= 0)
        {
            valueHandler = stringValueHandler;
            document.characters(document.getTypedAxisIterator(2, 20).setStartNode(node).next(), valueHandler);
            handler.addAttribute("title", valueHandler.getValue());
        }
        valueHandler = stringValueHandler;
        // Both values are appended to the same handler with nothing between them. A type-26 value
        // "/app" followed by a type-27 value "/index.jsp" gives href "/app/index.jsp".
        document.characters(document.getTypedAxisIterator(2, 26).setStartNode(node).next(), valueHandler);
        document.characters(document.getTypedAxisIterator(2, 27).setStartNode(node).next(), valueHandler);
        handler.addAttribute("href", valueHandler.getValue());
        handler.startElement("DIV");
        handler.addAttribute("width", "200");
        handler.addAttribute("align", "left");
        if (document.getTypedAxisIterator(3, 28).setStartNode(node).next() >= 0)
        {
            valueHandler = stringValueHandler;
            valueHandler.characters(_scharData0, 7075, 57);
            document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                    new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$24(), node, this))
                    .setStartNode(node).next(), valueHandler);
            valueHandler.characters(_scharData0, 7132, 78);
            handler.addAttribute("style", valueHandler.getValue());
        }
        handler.startElement("H1");
        valueHandler = stringValueHandler;
        // The H1 style is a 39-character constant slice followed by the value chosen by
        // MenuTranslet$25. Its text is node's first type-3 node.
        valueHandler.characters(_scharData0, 7210, 39);
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$25(), node, this))
                .setStartNode(node).next(), valueHandler);
        handler.addUniqueAttribute("style", valueHandler.getValue(), 0);
        document.characters(document.getTypedAxisIterator(3, 3).setStartNode(node).next(), handler);
        handler.endElement("H1");
        handler.endElement("DIV");
        if (document.getTypedAxisIterator(3, 28).setStartNode(node).next() >= 0)
        {
            handler.startElement("I");
            valueHandler = stringValueHandler;
            valueHandler.characters(_scharData0, 7249, 39);
            document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                    new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$26(), node, this))
                    .setStartNode(node).next(), valueHandler);
            valueHandler.characters(_scharData0, 7288, 50);
            handler.addUniqueAttribute("style", valueHandler.getValue(), 0);
            document.characters(document.getTypedAxisIterator(3, 28).setStartNode(node).next(), handler);
            handler.endElement("I");
        }
        handler.endElement("A");
        handler.endElement("TD");
        handler.endElement("TR");
        handler.endElement("TBODY");
        handler.endElement("TABLE");
        // Top-menu table: zero or one home cell, then one cell per filtered item, then a filler
        // cell that takes up the rest of the row.
        handler.startElement("TABLE");
        handler.addUniqueAttribute("cellSpacing", "0", 1);
        handler.addUniqueAttribute("cellPadding", "0", 1);
        handler.addUniqueAttribute("border", "0", 1);
        valueHandler = stringValueHandler;
        document.characters(document.getTypedAxisIterator(2, 25).setStartNode(node).next(), valueHandler);
        handler.addUniqueAttribute("width", valueHandler.getValue(), 0);
        handler.startElement("TBODY");
        handler.startElement("TR");
        // The count is taken from the document root, not from node. More than one match gives a
        // linked "topnav" home cell with hover handlers. Exactly one gives the "topnavon" cell at
        // 492 with a width. Zero gives neither cell.
        if (BasisLibrary.countF(new AbsoluteIterator(new StepIterator(new StepIterator(document.getTypedAxisIterator(3, 15),
                document.getTypedAxisIterator(3, 17)), document.getTypedAxisIterator(3, 14))).setStartNode(node)) > 1)
        {
            handler.startElement("TD");
            handler.addUniqueAttribute("onmouseover", "topItemOver(this)", 1);
            handler.addUniqueAttribute("onmouseout", "topItemOut(this)", 1);
            handler.addUniqueAttribute("style", "border-right: thin solid white", 1);
            handler.addUniqueAttribute("class", "topnav", 0);
            valueHandler = stringValueHandler;
            document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                    new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$27(), node, this))
                    .setStartNode(node).next(), valueHandler);
            handler.addUniqueAttribute("bgColor", valueHandler.getValue(), 0);
            handler.startElement("A");
            handler.addAttribute("class", "topnav");
            valueHandler = stringValueHandler;
            document.characters(document.getTypedAxisIterator(2, 26).setStartNode(node).next(), valueHandler);
            document.characters(document.getTypedAxisIterator(2, 27).setStartNode(node).next(), valueHandler);
            handler.addAttribute("href", valueHandler.getValue());
            if (document.getTypedAxisIterator(2, 20).setStartNode(node).next() >= 0)
            {
                valueHandler = stringValueHandler;
                document.characters(document.getTypedAxisIterator(2, 20).setStartNode(node).next(), valueHandler);
                handler.addAttribute("title", valueHandler.getValue());
            }
            // The link text is a constant 50-character slice, not document text.
            handler.characters(_scharData0, 7338, 50);
            handler.endElement("A");
            handler.endElement("TD");
        }
        if (BasisLibrary.countF(new AbsoluteIterator(new StepIterator(new StepIterator(document.getTypedAxisIterator(3, 15),
                document.getTypedAxisIterator(3, 17)), document.getTypedAxisIterator(3, 14))).setStartNode(node)) == 1)
        {
            handler.startElement("TD");
            handler.addUniqueAttribute("class", "topnavon", 1);
            handler.addUniqueAttribute("style", "border-right: thin solid white", 1);
            valueHandler = stringValueHandler;
            document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                    new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$28(), node, this))
                    .setStartNode(node).next(), valueHandler);
            handler.addUniqueAttribute("bgColor", valueHandler.getValue(), 0);
            valueHandler = stringValueHandler;
            document.characters(document.getTypedAxisIterator(2, 23).setStartNode(node).next(), valueHandler);
            // Only the "topnavon" variant gets an explicit width, taken from node's type-23 value.
            handler.addUniqueAttribute("width", valueHandler.getValue(), 0);
            handler.startElement("A");
            handler.addAttribute("class", "topnavon");
            valueHandler = stringValueHandler;
            document.characters(document.getTypedAxisIterator(2, 26).setStartNode(node).next(), valueHandler);
            document.characters(document.getTypedAxisIterator(2, 27).setStartNode(node).next(), valueHandler);
            handler.addAttribute("href", valueHandler.getValue());
            if (document.getTypedAxisIterator(2, 20).setStartNode(node).next() >= 0)
            {
                valueHandler = stringValueHandler;
                document.characters(document.getTypedAxisIterator(2, 20).setStartNode(node).next(), valueHandler);
                handler.addAttribute("title", valueHandler.getValue());
            }
            handler.characters(_scharData0, 7388, 50);
            handler.endElement("A");
            handler.endElement("TD");
        }
        // One cell per type-14 node accepted by MenuTranslet$29. The two tests below are exact
        // negations of each other, so every such item produces exactly one TD.
        DTMAxisIterator topItems = new CurrentNodeListIterator(document.getTypedAxisIterator(3, 14),
                new MenuTranslet$29(), node, this).setStartNode(node);
        int topItem;
        while ((topItem = topItems.next()) > 0)
        {
            // The item's type-16 values are compared with the type-16 values of root-level path
            // items accepted by MenuTranslet$30. When the comparison fails, the item gets the
            // plain "topnav" cell with hover handlers.
            if (!BasisLibrary.compare(document.getTypedAxisIterator(2, 16).setStartNode(topItem),
                    new AbsoluteIterator(new StepIterator(new StepIterator(new StepIterator(document.getTypedAxisIterator(3, 15),
                    document.getTypedAxisIterator(3, 17)),
                    new CurrentNodeListIterator(document.getTypedAxisIterator(3, 14), new MenuTranslet$30(), topItem, this)),
                    document.getTypedAxisIterator(2, 16))).setStartNode(topItem), 0, document))
            {
                handler.startElement("TD");
                handler.addUniqueAttribute("onmouseover", "topItemOver(this)", 1);
                handler.addUniqueAttribute("onmouseout", "topItemOut(this)", 1);
                handler.addUniqueAttribute("style", "border-right: thin solid white", 1);
                handler.addUniqueAttribute("class", "topnav", 0);
                valueHandler = stringValueHandler;
                // bgColor is read through a leading axis-10 step from topItem, then through the
                // filtered type-22 and type-21 steps. The value is therefore taken relative to the
                // node that step reaches, not relative to topItem itself.
                document.characters(new StepIterator(new StepIterator(document.getAxisIterator(10),
                        document.getTypedAxisIterator(3, 21)),
                        new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$31(), topItem, this))
                        .setStartNode(topItem).next(), valueHandler);
                handler.addUniqueAttribute("bgColor", valueHandler.getValue(), 0);
                handler.startElement("A");
                handler.addAttribute("class", "topnav");
                valueHandler = stringValueHandler;
                // The first part of href also goes through the axis-10 step, while the type-27
                // part at 549 is read from topItem itself.
                document.characters(new StepIterator(document.getAxisIterator(10),
                        document.getTypedAxisIterator(2, 26)).setStartNode(topItem).next(), valueHandler);
                document.characters(document.getTypedAxisIterator(2, 27).setStartNode(topItem).next(), valueHandler);
                handler.addAttribute("href", valueHandler.getValue());
                if (document.getTypedAxisIterator(2, 20).setStartNode(topItem).next() >= 0)
                {
                    valueHandler = stringValueHandler;
                    document.characters(document.getTypedAxisIterator(2, 20).setStartNode(topItem).next(), valueHandler);
                    handler.addAttribute("title", valueHandler.getValue());
                }
                // Link text is the item's first type-3 node, whitespace-normalized, or empty when
                // it has none.
                int textNode = document.getTypedAxisIterator(3, 3).setStartNode(topItem).next();
                characters(BasisLibrary.normalize_spaceF(textNode >= 0 ? document.getStringValueX(textNode) : ""), handler);
                handler.endElement("A");
                handler.endElement("TD");
            }
            // Items that pass the comparison get the "topnavon" cell. It has no hover handlers and
            // has a width read through the same axis-10 step.
            if (BasisLibrary.compare(document.getTypedAxisIterator(2, 16).setStartNode(topItem),
                    new AbsoluteIterator(new StepIterator(new StepIterator(new StepIterator(document.getTypedAxisIterator(3, 15),
                    document.getTypedAxisIterator(3, 17)),
                    new CurrentNodeListIterator(document.getTypedAxisIterator(3, 14), new MenuTranslet$32(), topItem, this)),
                    document.getTypedAxisIterator(2, 16))).setStartNode(topItem), 0, document))
            {
                handler.startElement("TD");
                handler.addUniqueAttribute("class", "topnavon", 1);
                handler.addUniqueAttribute("style", "border-right: thin solid white", 1);
                valueHandler = stringValueHandler;
                document.characters(new StepIterator(new StepIterator(document.getAxisIterator(10),
                        document.getTypedAxisIterator(3, 21)),
                        new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$33(), topItem, this))
                        .setStartNode(topItem).next(), valueHandler);
                handler.addUniqueAttribute("bgColor", valueHandler.getValue(), 0);
                valueHandler = stringValueHandler;
                document.characters(new StepIterator(document.getAxisIterator(10),
                        document.getTypedAxisIterator(2, 23)).setStartNode(topItem).next(), valueHandler);
                handler.addUniqueAttribute("width", valueHandler.getValue(), 0);
                handler.startElement("A");
                handler.addAttribute("class", "topnavon");
                valueHandler = stringValueHandler;
                document.characters(new StepIterator(document.getAxisIterator(10),
                        document.getTypedAxisIterator(2, 26)).setStartNode(topItem).next(), valueHandler);
                document.characters(document.getTypedAxisIterator(2, 27).setStartNode(topItem).next(), valueHandler);
                handler.addAttribute("href", valueHandler.getValue());
                if (document.getTypedAxisIterator(2, 20).setStartNode(topItem).next() >= 0)
                {
                    valueHandler = stringValueHandler;
                    document.characters(document.getTypedAxisIterator(2, 20).setStartNode(topItem).next(), valueHandler);
                    handler.addAttribute("title", valueHandler.getValue());
                }
                int textNode = document.getTypedAxisIterator(3, 3).setStartNode(topItem).next();
                characters(BasisLibrary.normalize_spaceF(textNode >= 0 ? document.getStringValueX(textNode) : ""), handler);
                handler.endElement("A");
                handler.endElement("TD");
            }
        }

        // The final cell fills the rest of the row. Its bgColor comes from MenuTranslet$34, and
        // its content is the five-character slice at 7438, written unescaped.
        handler.startElement("TD");
        valueHandler = stringValueHandler;
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$34(), node, this))
                .setStartNode(node).next(), valueHandler);
        handler.addUniqueAttribute("bgColor", valueHandler.getValue(), 0);
        escaping = handler.setEscaping(false);
        handler.characters(_scharData0, 7438, 5);
        handler.setEscaping(escaping);
        handler.endElement("TD");
        handler.endElement("TR");
        handler.endElement("TBODY");
        handler.endElement("TABLE");
        // The main table uses addAttribute, and adds width and style only when node has a type-25
        // or type-30 value. The style is "height:" followed by the type-30 value, so "400" gives
        // "height:400".
        handler.startElement("TABLE");
        handler.addAttribute("cellSpacing", "0");
        handler.addAttribute("cellPadding", "0");
        handler.addAttribute("border", "0");
        if (document.getTypedAxisIterator(2, 25).setStartNode(node).next() >= 0)
        {
            valueHandler = stringValueHandler;
            document.characters(document.getTypedAxisIterator(2, 25).setStartNode(node).next(), valueHandler);
            handler.addAttribute("width", valueHandler.getValue());
        }
        if (document.getTypedAxisIterator(2, 30).setStartNode(node).next() >= 0)
        {
            valueHandler = stringValueHandler;
            valueHandler.characters(_scharData0, 7443, 7);
            document.characters(document.getTypedAxisIterator(2, 30).setStartNode(node).next(), valueHandler);
            handler.addAttribute("style", valueHandler.getValue());
        }
        handler.startElement("TBODY");
        handler.startElement("TR");
        handler.addUniqueAttribute("vAlign", "top", 1);
        handler.addUniqueAttribute("align", "left", 1);
        handler.startElement("TD");
        valueHandler = stringValueHandler;
        // The left column width is the root-level type-23 value plus 10, so "150" gives "160" and
        // a missing value gives "NaN". The nested table at 649 uses the same value without the
        // addition.
        widthNode = new AbsoluteIterator(new StepIterator(document.getTypedAxisIterator(3, 15),
                document.getTypedAxisIterator(2, 23))).setStartNode(node).next();
        characters(BasisLibrary.realToString(BasisLibrary.stringToReal(widthNode >= 0 ? document.getStringValueX(widthNode)
                : "") + 10), valueHandler);
        handler.addUniqueAttribute("width", valueHandler.getValue(), 0);
        // A BR comes before the nested left-menu table inside the column.
        handler.startElement("BR");
        handler.endElement("BR");
        handler.startElement("TABLE");
        handler.addUniqueAttribute("cellSpacing", "0", 1);
        handler.addUniqueAttribute("cellPadding", "0", 1);
        handler.addUniqueAttribute("border", "0", 1);
        valueHandler = stringValueHandler;
        document.characters(new AbsoluteIterator(new StepIterator(document.getTypedAxisIterator(3, 15),
                document.getTypedAxisIterator(2, 23))).setStartNode(node).next(), valueHandler);
        handler.addUniqueAttribute("width", valueHandler.getValue(), 0);
        handler.startElement("TBODY");
        // The type-31 value selects how the left menu is listed. The test against 0 sends node's
        // filtered type-14 nodes to applyTemplates1 with an itemId parameter. The test against 1
        // sends a two-step selection without one. A value that passes neither test leaves the menu
        // table body empty.
        if (BasisLibrary.compare(document.getTypedAxisIterator(2, 31).setStartNode(node), 0.0, 0, document))
        {
            // The frame scopes itemId to this one applyTemplates1 call. popParamFrame removes it
            // again, so later templates don't see it.
            pushParamFrame();
            addParameter("itemId",
                    new AbsoluteIterator(new StepIterator(new StepIterator(new StepIterator(document.getTypedAxisIterator(3, 15),
                    document.getTypedAxisIterator(3, 17)),
                    new CurrentNodeListIterator(document.getTypedAxisIterator(3, 14), new MenuTranslet$35(), node, this)),
                    document.getTypedAxisIterator(2, 16))).setStartNode(node), false);
            applyTemplates1(document,
                    new CurrentNodeListIterator(document.getTypedAxisIterator(3, 14),
                    new MenuTranslet$36(), node, this).setStartNode(node), handler);
            popParamFrame();
        }
        if (BasisLibrary.compare(document.getTypedAxisIterator(2, 31).setStartNode(node), 1, 0, document))
        {
            // The MenuTranslet$39 step is applied from each node the MenuTranslet$37 step yields.
            // Only the nodes that come out of the second step are rendered as rows.
            applyTemplates1(document,
                    new StepIterator(new CurrentNodeListIterator(document.getTypedAxisIterator(3, 14),
                    new MenuTranslet$37(), node, this),
                    new CurrentNodeListIterator(document.getTypedAxisIterator(3, 14), new MenuTranslet$39(), node, this))
                    .setStartNode(node), handler);
        }
        handler.endElement("TBODY");
        handler.endElement("TABLE");
        handler.startElement("P");
        handler.endElement("P");
        // Key matches for the path items accepted by MenuTranslet$40 are merged as above. The
        // adornments are then taken from those matches.
        ids = new StepIterator(new StepIterator(document.getTypedAxisIterator(3, 17),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 14), new MenuTranslet$40(), node, this)),
                document.getTypedAxisIterator(2, 16)).setStartNode(node);
        items = createKeyIndex();
        items.setDom(document);
        key = getKeyIndex("item");
        while ((id = ids.next()) > 0)
        {
            key.lookupKey(document.getStringValueX(id));
            items.merge(key);
        }
        // adornments named "left-panel" of the current items
        DTMAxisIterator adornments = document.orderNodes(new StepIterator(new DupFilterIterator(items),
                document.getNodeValueIterator(new StepIterator(document.getTypedAxisIterator(3, 33),
                document.getTypedAxisIterator(2, 32)), 1, "left-panel", true)), node).setStartNode(node);
        int adornment;
        // Adornment text is copied with escaping switched off, so markup stored in the document
        // reaches the page as markup. A br follows each one.
        while ((adornment = adornments.next()) > 0)
        {
            escaping = handler.setEscaping(false);
            document.characters(document.getTypedAxisIterator(3, 3).setStartNode(adornment).next(), handler);
            handler.setEscaping(escaping);
            handler.startElement("br");
            handler.endElement("br");
        }
        handler.endElement("TD");
        handler.startElement("TD");
        // The cached iterator evaluates the type-26 lookup once. Each breadcrumb clones it to read
        // the first value again without re-evaluating.
        DTMAxisIterator contextPath = new CachedNodeListIterator(document.getTypedAxisIterator(2, 26)).setStartNode(node);
        handler.addAttribute("style", "padding:5px");
        // When node has a type-34 value, the cell style becomes "background-image:url('" plus the
        // type-35 value, "/", the type-34 value and "');". For example, "/img" and "bg.gif" give
        // background-image:url('/img/bg.gif');.
        if (document.getTypedAxisIterator(2, 34).setStartNode(node).next() >= 0)
        {
            valueHandler = stringValueHandler;
            valueHandler.characters(_scharData0, 7450, 22);
            document.characters(document.getTypedAxisIterator(2, 35).setStartNode(node).next(), valueHandler);
            valueHandler.characters(_scharData0, 7472, 1);
            document.characters(document.getTypedAxisIterator(2, 34).setStartNode(node).next(), valueHandler);
            valueHandler.characters(_scharData0, 7473, 3);
            handler.addAttribute("style", valueHandler.getValue());
        }
        handler.startElement("table");
        handler.addUniqueAttribute("width", "100%", 1);
        handler.startElement("tr");
        handler.startElement("td");
        // Breadcrumbs: each path item accepted by MenuTranslet$41 becomes a span of class "path"
        // holding one link. The link's href joins the shared type-26 prefix and the item's
        // key-matched type-27 value.
        pathItems = new StepIterator(document.getTypedAxisIterator(3, 17),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 14), new MenuTranslet$41(), node, this))
                .setStartNode(node);
        while ((pathItem = pathItems.next()) > 0)
        {
            handler.startElement("span");
            handler.addUniqueAttribute("class", "path", 0);
            handler.startElement("a");
            valueHandler = stringValueHandler;
            // The prefix is identical for every crumb, because it comes from node through the
            // cached iterator rather than from pathItem.
            document.characters(contextPath.cloneIterator().next(), valueHandler);
            ids = document.getTypedAxisIterator(2, 16).setStartNode(pathItem);
            items = createKeyIndex();
            items.setDom(document);
            key = getKeyIndex("item");
            while ((id = ids.next()) > 0)
            {
                key.lookupKey(document.getStringValueX(id));
                items.merge(key);
            }
            document.characters(document.orderNodes(new StepIterator(new DupFilterIterator(items),
                    document.getTypedAxisIterator(2, 27)), pathItem).setStartNode(pathItem).next(), valueHandler);
            handler.addAttribute("href", valueHandler.getValue());
            ids = document.getTypedAxisIterator(2, 16).setStartNode(pathItem);
            items = createKeyIndex();
            items.setDom(document);
            key = getKeyIndex("item");
            while ((id = ids.next()) > 0)
            {
                key.lookupKey(document.getStringValueX(id));
                items.merge(key);
            }
            // The title is set only when a key match has a type-20 value. The lookup is rebuilt
            // once more to read that value.
            if (document.orderNodes(new StepIterator(new DupFilterIterator(items), document.getTypedAxisIterator(2, 20)),
                    pathItem).setStartNode(pathItem).next() >= 0)
            {
                valueHandler = stringValueHandler;
                ids = document.getTypedAxisIterator(2, 16).setStartNode(pathItem);
                items = createKeyIndex();
                items.setDom(document);
                key = getKeyIndex("item");
                while ((id = ids.next()) > 0)
                {
                    key.lookupKey(document.getStringValueX(id));
                    items.merge(key);
                }
                document.characters(document.orderNodes(new StepIterator(new DupFilterIterator(items),
                        document.getTypedAxisIterator(2, 20)), pathItem).setStartNode(pathItem).next(), valueHandler);
                handler.addAttribute("title", valueHandler.getValue());
            }
            ids = document.getTypedAxisIterator(2, 16).setStartNode(pathItem);
            items = createKeyIndex();
            items.setDom(document);
            key = getKeyIndex("item");
            while ((id = ids.next()) > 0)
            {
                key.lookupKey(document.getStringValueX(id));
                items.merge(key);
            }
            // Crumb text is the first type-3 node among the key matches, whitespace-normalized.
            int textNode = document.orderNodes(new StepIterator(new DupFilterIterator(items),
                    document.getTypedAxisIterator(3, 3)), pathItem).setStartNode(pathItem).next();
            characters(BasisLibrary.normalize_spaceF(textNode >= 0 ? document.getStringValueX(textNode) : ""), handler);
            handler.endElement("a");
            handler.endElement("span");
            // Between crumbs, the unescaped 18-character slice "&nbsp; &gt; &nbsp;" is written.
            // This test and the one at 788 are opposites, so only the last crumb can get the help
            // link.
            if (pathItems.getPosition() != pathItems.getLast())
            {
                escaping = handler.setEscaping(false);
                handler.characters(_scharData0, 7476, 18);
                handler.setEscaping(escaping);
            }
            if (pathItems.getPosition() == pathItems.getLast())
            {
                ids = document.getTypedAxisIterator(2, 16).setStartNode(pathItem);
                items = createKeyIndex();
                items.setDom(document);
                key = getKeyIndex("item");
                while ((id = ids.next()) > 0)
                {
                    key.lookupKey(document.getStringValueX(id));
                    items.merge(key);
                }
                // The help link appears only when the last crumb's key matches have a type-36
                // value. onClick becomes "help('" plus that value plus "'); return false;", so
                // "/help/a.html" gives help('/help/a.html'); return false;. The visible link text
                // is the one-character slice "?".
                if (document.orderNodes(new StepIterator(new DupFilterIterator(items), document.getTypedAxisIterator(2, 36)),
                        pathItem).setStartNode(pathItem).next() >= 0)
                {
                    escaping = handler.setEscaping(false);
                    // Two unescaped non-breaking spaces, the 12-character slice at 7494, separate
                    // the last crumb from the anchors that follow.
                    handler.characters(_scharData0, 7494, 12);
                    handler.setEscaping(escaping);
                    handler.startElement("a");
                    handler.addUniqueAttribute("name", "help", 5);
                    handler.endElement("a");
                    handler.startElement("a");
                    handler.addUniqueAttribute("title", "Help", 1);
                    handler.addUniqueAttribute("href", "#", 5);
                    valueHandler = stringValueHandler;
                    valueHandler.characters(_scharData0, 7506, 6);
                    ids = document.getTypedAxisIterator(2, 16).setStartNode(pathItem);
                    items = createKeyIndex();
                    items.setDom(document);
                    key = getKeyIndex("item");
                    while ((id = ids.next()) > 0)
                    {
                        key.lookupKey(document.getStringValueX(id));
                        items.merge(key);
                    }
                    document.characters(document.orderNodes(new StepIterator(new DupFilterIterator(items),
                            document.getTypedAxisIterator(2, 36)), pathItem).setStartNode(pathItem).next(), valueHandler);
                    valueHandler.characters(_scharData0, 7512, 17);
                    handler.addUniqueAttribute("onClick", valueHandler.getValue(), 0);
                    handler.characters(_scharData0, 7529, 1);
                    handler.endElement("a");
                }
            }
        }
        handler.endElement("td");
        handler.startElement("td");
        handler.addUniqueAttribute("align", "right", 1);
        // The printable-view link is written only when _REQUEST_METHOD passes the comparison with
        // "GET" and the root-level type-37 value exists.
        if (BasisLibrary.compare(_REQUEST_METHOD, "GET", 0, document)
                && new AbsoluteIterator(new StepIterator(document.getTypedAxisIterator(3, 15),
                document.getTypedAxisIterator(2, 37))).setStartNode(node).next() >= 0)
        {
            handler.startElement("a");
            handler.addUniqueAttribute("target", "printable_view", 1);
            valueHandler = stringValueHandler;
            characters(BasisLibrary.stringF(_REQUEST_URL, node, document), valueHandler);
            // substring_beforeF returns what precedes the first "?", or "" when the URL has none.
            // So "/page?a=1" appends an unescaped "&", while "/page" appends "?". The type-37
            // value and "=printable" follow, giving e.g. "/page?a=1&" + value + "=printable". A
            // URL that starts with "?" also takes the "?" branch, because nothing precedes it.
            if (BasisLibrary.substring_beforeF(BasisLibrary.stringF(_REQUEST_URL, node, document), "?").length() != 0)
            {
                escaping = valueHandler.setEscaping(false);
                valueHandler.characters(_scharData0, 7530, 1);
                valueHandler.setEscaping(escaping);
            } else
            {
                valueHandler.characters(_scharData0, 7531, 1);
            }
            document.characters(new AbsoluteIterator(new StepIterator(document.getTypedAxisIterator(3, 15),
                    document.getTypedAxisIterator(2, 37))).setStartNode(node).next(), valueHandler);
            // The 10-character slice at 7532 is "=printable". It ends the query that the branch
            // above began.
            valueHandler.characters(_scharData0, 7532, 10);
            handler.addUniqueAttribute("href", valueHandler.getValue(), 4);
            // The link content is a constant 129-character slice.
            handler.characters(_scharData0, 7542, 129);
            handler.endElement("a");
        }
        handler.endElement("td");
        handler.endElement("tr");
        handler.endElement("table");
        // A horizontal rule separates the breadcrumbs from the content only when node has more
        // than one path item.
        if (BasisLibrary.countF(new StepIterator(document.getTypedAxisIterator(3, 17),
                document.getTypedAxisIterator(3, 14)).setStartNode(node)) > 1)
        {
            handler.startElement("HR");
            handler.endElement("HR");
        }
        // The root-level type-38 content is copied with escaping off, so any HTML it holds goes
        // out as markup.
        escaping = handler.setEscaping(false);
        document.characters(new AbsoluteIterator(new StepIterator(document.getTypedAxisIterator(3, 15),
                document.getTypedAxisIterator(3, 38))).setStartNode(node).next(), handler);
        handler.setEscaping(escaping);
        handler.endElement("TD");
        handler.endElement("TR");
        handler.endElement("TBODY");
        handler.endElement("TABLE");
        // Bottom-menu table with a single centered cell. The cell's bgColor comes from
        // MenuTranslet$42.
        handler.startElement("TABLE");
        handler.addUniqueAttribute("cellSpacing", "0", 1);
        handler.addUniqueAttribute("cellPadding", "0", 1);
        handler.addUniqueAttribute("border", "0", 1);
        valueHandler = stringValueHandler;
        document.characters(document.getTypedAxisIterator(2, 25).setStartNode(node).next(), valueHandler);
        handler.addUniqueAttribute("width", valueHandler.getValue(), 0);
        handler.startElement("TBODY");
        handler.startElement("TR");
        handler.addUniqueAttribute("align", "middle", 1);
        handler.startElement("TD");
        handler.addUniqueAttribute("class", "med", 1);
        valueHandler = stringValueHandler;
        document.characters(new StepIterator(document.getTypedAxisIterator(3, 21),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$42(), node, this))
                .setStartNode(node).next(), valueHandler);
        handler.addUniqueAttribute("bgColor", valueHandler.getValue(), 0);
        // Each item accepted by MenuTranslet$43 becomes a link styled "color:" plus a filtered
        // value. " | " goes between links and not after the last, so three links get two
        // separators.
        DTMAxisIterator bottomItems = new CurrentNodeListIterator(document.getTypedAxisIterator(3, 14),
                new MenuTranslet$43(), node, this).setStartNode(node);
        int bottomItem;
        while ((bottomItem = bottomItems.next()) > 0)
        {
            handler.startElement("A");
            valueHandler = stringValueHandler;
            // As in the top menu, the href prefix is read through the axis-10 step, and the
            // type-27 suffix comes from the item itself.
            document.characters(new StepIterator(document.getAxisIterator(10), document.getTypedAxisIterator(2, 26))
                    .setStartNode(bottomItem).next(), valueHandler);
            document.characters(document.getTypedAxisIterator(2, 27).setStartNode(bottomItem).next(), valueHandler);
            handler.addAttribute("href", valueHandler.getValue());
            if (document.getTypedAxisIterator(2, 20).setStartNode(bottomItem).next() >= 0)
            {
                valueHandler = stringValueHandler;
                document.characters(document.getTypedAxisIterator(2, 20).setStartNode(bottomItem).next(), valueHandler);
                handler.addAttribute("title", valueHandler.getValue());
            }
            valueHandler = stringValueHandler;
            valueHandler.characters(_scharData0, 7671, 6);
            document.characters(new StepIterator(new StepIterator(document.getAxisIterator(10),
                    document.getTypedAxisIterator(3, 21)),
                    new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$44(), bottomItem, this))
                    .setStartNode(bottomItem).next(), valueHandler);
            handler.addAttribute("style", valueHandler.getValue());
            int textNode = document.getTypedAxisIterator(3, 3).setStartNode(bottomItem).next();
            characters(BasisLibrary.normalize_spaceF(textNode >= 0 ? document.getStringValueX(textNode) : ""), handler);
            handler.endElement("A");
            if (bottomItems.getPosition() != bottomItems.getLast())
                handler.characters(_scharData0, 7677, 3);
        }
        handler.endElement("TD");
        handler.endElement("TR");
        handler.endElement("TBODY");
        handler.endElement("TABLE");
        // Closing block: node's first type-39 node is copied unescaped inside a small Arial font.
        handler.startElement("DIV");
        handler.addUniqueAttribute("align", "left", 1);
        handler.startElement("FONT");
        handler.addUniqueAttribute("face", "Arial, Helvetica, sans-serif", 1);
        handler.addUniqueAttribute("size", "1", 1);
        escaping = handler.setEscaping(false);
        document.characters(document.getTypedAxisIterator(3, 39).setStartNode(node).next(), handler);
        handler.setEscaping(escaping);
        handler.endElement("FONT");
        handler.endElement("DIV");
        handler.endElement("BODY");
    }

    /**
     * Wraps HTML around whatever applyTemplates produces for the type-15 nodes found from node on
     * axis 3. Nodes of other types there produce no output at all.
     */
    public void template$dot$0(DOM document, DTMAxisIterator iterator, SerializationHandler handler, int node)
        throws SAXException
    {
        handler.startElement("HTML");
        applyTemplates(document, document.getTypedAxisIterator(3, 15).setStartNode(node), handler);
        handler.endElement("HTML");
    }

    /**
     * Dispatches each node from iterator by expanded type until next returns -1. Types 0 and 9 get
     * the HTML wrapper and type 15 gets the full page. The middle group recurses into children
     * with this same method, the last group copies the node's string value, and any other type
     * produces nothing. Type 14 only recurses here; it reaches template$dot$2 only through
     * applyTemplates1.
     */
    public final void applyTemplates(DOM document, DTMAxisIterator iterator, SerializationHandler handler)
        throws SAXException
    {
        int l;
        while((l = iterator.next()) != -1) 
            switch(document.getExpandedTypeID(l))
            {
            default:
                break;

            case 0:
            case 9:
                // The outer iterator is passed along, but template$dot$0 and template$dot$1 don't
                // read it.
                template$dot$0(document, iterator, handler, l);
                break;

            case 1:
            case 14:
            case 17:
            case 18:
            case 21:
            case 22:
            case 24:
            case 28:
            case 33:
            case 38:
            case 39:
                // Recursion goes through getChildren, so the depth of the Java call stack follows
                // the nesting depth of the document.
                applyTemplates(document, document.getChildren(l), handler);
                break;

            case 2:
            case 3:
            case 16:
            case 19:
            case 20:
            case 23:
            case 25:
            case 26:
            case 27:
            case 29:
            case 30:
            case 31:
            case 32:
            case 34:
            case 35:
            case 36:
            case 37:
            case 40:
                // The node's string value is written as is. This is how text under recursed nodes
                // reaches the output.
                document.characters(l, handler);
                break;

            case 15:
                template$dot$1(document, iterator, handler, l);
                break;
            }
    }

    /**
     * Writes the left-menu rows for one type-14 node. First comes a topic row linking to the item.
     * When the test at 1050 holds, one row follows per sub item accepted by MenuTranslet$47, then
     * a spacer row if the item has any type-14 node at all.
     */
    public void template$dot$2(DOM document, DTMAxisIterator iterator, SerializationHandler handler, int node)
        throws SAXException
    {
        StringValueHandler valueHandler;
        handler.startElement("TR");
        handler.addUniqueAttribute("vAlign", "bottom", 1);
        handler.startElement("TD");
        valueHandler = stringValueHandler;
        // onmousemove becomes "leftItemOver(this, '" plus the type-20 value plus "')", so "News"
        // gives leftItemOver(this, 'News').
        valueHandler.characters(_scharData0, 7680, 20);
        document.characters(document.getTypedAxisIterator(2, 20).setStartNode(node).next(), valueHandler);
        valueHandler.characters(_scharData0, 7700, 2);
        handler.addAttribute("onmousemove", valueHandler.getValue());
        if (document.getTypedAxisIterator(2, 20).setStartNode(node).next() >= 0)
        {
            valueHandler = stringValueHandler;
            document.characters(document.getTypedAxisIterator(2, 20).setStartNode(node).next(), valueHandler);
            handler.addAttribute("title", valueHandler.getValue());
        }
        valueHandler = stringValueHandler;
        // The width is the root-level type-23 value, so all topic rows share it. The style is
        // "border-bottom: 1 solid " plus the value chosen by MenuTranslet$45, so "#cccccc" gives
        // "border-bottom: 1 solid #cccccc".
        document.characters(new AbsoluteIterator(new StepIterator(document.getTypedAxisIterator(3, 15),
                document.getTypedAxisIterator(2, 23))).setStartNode(node).next(), valueHandler);
        handler.addAttribute("width", valueHandler.getValue());
        valueHandler = stringValueHandler;
        valueHandler.characters(_scharData0, 7702, 23);
        document.characters(new AbsoluteIterator(new StepIterator(new StepIterator(document.getTypedAxisIterator(3, 15),
                document.getTypedAxisIterator(3, 21)),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$45(), node, this)))
                .setStartNode(node).next(), valueHandler);
        handler.addAttribute("style", valueHandler.getValue());
        handler.startElement("A");
        handler.addAttribute("class", "sidenavtopic");
        if (document.getTypedAxisIterator(2, 20).setStartNode(node).next() >= 0)
        {
            valueHandler = stringValueHandler;
            document.characters(document.getTypedAxisIterator(2, 20).setStartNode(node).next(), valueHandler);
            handler.addAttribute("title", valueHandler.getValue());
        }
        valueHandler = stringValueHandler;
        // The href prefix is the root-level type-26 value, and the suffix is node's own type-27
        // value.
        document.characters(new AbsoluteIterator(new StepIterator(document.getTypedAxisIterator(3, 15),
                document.getTypedAxisIterator(2, 26))).setStartNode(node).next(), valueHandler);
        document.characters(document.getTypedAxisIterator(2, 27).setStartNode(node).next(), valueHandler);
        handler.addAttribute("href", valueHandler.getValue());
        // Topic text is node's first type-3 node, whitespace-normalized.
        int textNode = document.getTypedAxisIterator(3, 3).setStartNode(node).next();
        characters(BasisLibrary.normalize_spaceF(textNode >= 0 ? document.getStringValueX(textNode) : ""), handler);
        handler.endElement("A");
        handler.endElement("TD");
        handler.endElement("TR");
        // Sub rows are written when node's type-16 values pass the comparison with those of
        // root-level path items accepted by MenuTranslet$46. They are also written when the root's
        // type-40 value passes the comparison with 1. Otherwise only the topic row appears.
        if (BasisLibrary.compare(document.getTypedAxisIterator(2, 16).setStartNode(node),
                new AbsoluteIterator(new StepIterator(new StepIterator(new StepIterator(document.getTypedAxisIterator(3, 15),
                document.getTypedAxisIterator(3, 17)),
                new CurrentNodeListIterator(document.getTypedAxisIterator(3, 14), new MenuTranslet$46(), node, this)),
                document.getTypedAxisIterator(2, 16))).setStartNode(node), 0, document)
                || BasisLibrary.compare(new AbsoluteIterator(new StepIterator(document.getTypedAxisIterator(3, 15),
                document.getTypedAxisIterator(2, 40))).setStartNode(node), 1, 0, document))
        {
            DTMAxisIterator subItems = new CurrentNodeListIterator(document.getTypedAxisIterator(3, 14),
                    new MenuTranslet$47(), node, this).setStartNode(node);
            int subItem;
            while ((subItem = subItems.next()) > 0)
            {
                handler.startElement("TR");
                handler.addUniqueAttribute("vAlign", "bottom", 1);
                handler.startElement("TD");
                // onmouseout passes an empty caption. onmousemove and onmouseover both call
                // leftSubItemOver with the sub item's type-20 value, e.g. leftSubItemOver(this,
                // 'News').
                handler.addAttribute("onmouseout", "leftSubItemOut(this, '')");
                handler.addAttribute("class", "sidenav");
                valueHandler = stringValueHandler;
                valueHandler.characters(_scharData0, 7725, 23);
                document.characters(document.getTypedAxisIterator(2, 20).setStartNode(subItem).next(), valueHandler);
                valueHandler.characters(_scharData0, 7748, 2);
                handler.addAttribute("onmousemove", valueHandler.getValue());
                valueHandler = stringValueHandler;
                valueHandler.characters(_scharData0, 7750, 23);
                document.characters(document.getTypedAxisIterator(2, 20).setStartNode(subItem).next(), valueHandler);
                valueHandler.characters(_scharData0, 7773, 2);
                handler.addAttribute("onmouseover", valueHandler.getValue());
                if (document.getTypedAxisIterator(2, 20).setStartNode(subItem).next() >= 0)
                {
                    valueHandler = stringValueHandler;
                    document.characters(document.getTypedAxisIterator(2, 20).setStartNode(subItem).next(), valueHandler);
                    handler.addAttribute("title", valueHandler.getValue());
                }
                valueHandler = stringValueHandler;
                document.characters(new AbsoluteIterator(new StepIterator(document.getTypedAxisIterator(3, 15),
                        document.getTypedAxisIterator(2, 23))).setStartNode(subItem).next(), valueHandler);
                handler.addAttribute("width", valueHandler.getValue());
                valueHandler = stringValueHandler;
                // Sub rows use the same "border-bottom: 1 solid " prefix as topic rows, with the
                // value chosen by MenuTranslet$48 relative to subItem.
                valueHandler.characters(_scharData0, 7775, 23);
                document.characters(new AbsoluteIterator(new StepIterator(new StepIterator(document.getTypedAxisIterator(3, 15),
                        document.getTypedAxisIterator(3, 21)),
                        new CurrentNodeListIterator(document.getTypedAxisIterator(3, 22), new MenuTranslet$48(), subItem, this)))
                        .setStartNode(subItem).next(), valueHandler);
                handler.addAttribute("style", valueHandler.getValue());
                handler.startElement("A");
                handler.addAttribute("class", "sidenav");
                if (document.getTypedAxisIterator(2, 20).setStartNode(subItem).next() >= 0)
                {
                    valueHandler = stringValueHandler;
                    document.characters(document.getTypedAxisIterator(2, 20).setStartNode(subItem).next(), valueHandler);
                    handler.addAttribute("title", valueHandler.getValue());
                }
                valueHandler = stringValueHandler;
                // The href again joins the root-level type-26 prefix with the sub item's own
                // type-27 value.
                document.characters(new AbsoluteIterator(new StepIterator(document.getTypedAxisIterator(3, 15),
                        document.getTypedAxisIterator(2, 26))).setStartNode(subItem).next(), valueHandler);
                document.characters(document.getTypedAxisIterator(2, 27).setStartNode(subItem).next(), valueHandler);
                handler.addAttribute("href", valueHandler.getValue());
                int subTextNode = document.getTypedAxisIterator(3, 3).setStartNode(subItem).next();
                characters(BasisLibrary.normalize_spaceF(subTextNode >= 0 ? document.getStringValueX(subTextNode) : ""),
                        handler);
                handler.endElement("A");
                handler.endElement("TD");
                handler.endElement("TR");
            }
            // The spacer row holds a raw "&nbsp;" and a BR. It depends only on node having a
            // type-14 node, whether or not any passed MenuTranslet$47.
            if (document.getTypedAxisIterator(3, 14).setStartNode(node).next() >= 0)
            {
                handler.startElement("TR");
                handler.addUniqueAttribute("vAlign", "bottom", 1);
                handler.startElement("TD");
                handler.addUniqueAttribute("class", "sidenavtopic", 1);
                boolean escaping = handler.setEscaping(false);
                handler.characters(_scharData0, 7798, 6);
                handler.setEscaping(escaping);
                handler.startElement("BR");
                handler.endElement("BR");
                handler.endElement("TD");
                handler.endElement("TR");
            }
        }
    }

    /**
     * Dispatch table used only for the left menu. Type 14 gets template$dot$2 and is not descended
     * into further, because that template writes its own sub items. Unlike in applyTemplates,
     * types 0, 9 and 15 recurse into children here instead of producing the page, so type-14 nodes
     * nested below them are still found.
     */
    public final void applyTemplates1(DOM document, DTMAxisIterator iterator, SerializationHandler handler)
        throws SAXException
    {
        int l;
        while((l = iterator.next()) != -1) 
            switch(document.getExpandedTypeID(l))
            {
            default:
                break;

            case 14:
                template$dot$2(document, iterator, handler, l);
                break;

            case 2:
            case 3:
            case 16:
            case 19:
            case 20:
            case 23:
            case 25:
            case 26:
            case 27:
            case 29:
            case 30:
            case 31:
            case 32:
            case 34:
            case 35:
            case 36:
            case 37:
            case 40:
                // As in applyTemplates, these types copy their string value straight to the
                // output.
                document.characters(l, handler);
                break;

            case 0:
            case 1:
            case 9:
            case 15:
            case 17:
            case 18:
            case 21:
            case 22:
            case 24:
            case 28:
            case 33:
            case 38:
            case 39:
                applyTemplates1(document, document.getChildren(l), handler);
                break;
            }
    }

    /**
     * Hands the static name tables to AbstractTranslet and fixes the output format: html method,
     * version 4.0, media type text/html, indentation on, and no doctype. The three-argument
     * transform copies these settings onto the handler through transferOutputSettings before
     * writing.
     */
    public MenuTranslet()
    {
        // The static arrays are assigned by reference, so every instance shares the same tables.
        namesArray = _sNamesArray;
        urisArray = _sUrisArray;
        typesArray = _sTypesArray;
        namespaceArray = _sNamespaceArray;
        transletVersion = 101;
        _version = "4.0";
        _method = "html";
        _doctypeSystem = null;
        _doctypePublic = null;
        _mediaType = "text/html";
        _indent = true;
    }
}
