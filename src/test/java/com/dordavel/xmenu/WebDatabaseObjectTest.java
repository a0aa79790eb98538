/*
 * Checks how WebDatabaseObject writes itself into a DOM element: an original-values element is
 * always written. A messages element appears only once a message is set, and dynamic fields become
 * child elements after it. The helper serializes without an XML declaration so the result can be
 * compared as a string.
 */
package com.dordavel.xmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WebDatabaseObjectTest {

    @Test
    public void messagesAndExtraFieldsAreWritten() throws Exception {
        WebDatabaseObject o = new WebDatabaseObject();
        o.setDynaField("total", new Integer(5));
        // A null field is written as no element, as the expected ending with total alone shows.
        o.setDynaField("none", null);
        assertTrue(o.isValid());
        o.setMessage("name", "required");
        // A null key gives a message element without a key attribute; any message makes isValid
        // false.
        o.setMessage(null, "try again");
        assertFalse(o.isValid());

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element holder = doc.createElement("row");
        doc.appendChild(holder);
        o.toDom(holder, null, false);
        String xml = toString(doc);
        assertTrue(xml, xml.startsWith("<row><original-values/><messages>"));
        assertTrue(xml.contains("<message key=\"name\">required</message>"));
        assertTrue(xml.contains("<message>try again</message>"));
        assertTrue(xml.endsWith("</messages><total>5</total></row>"));
    }

    @Test
    public void validObjectHasNoMessagesElement() throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element holder = doc.createElement("row");
        doc.appendChild(holder);
        new WebDatabaseObject().toDom(holder, null, false);
        assertEquals("<row><original-values/></row>", toString(doc));
    }

    private static String toString(Document doc) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter sw = new StringWriter();
        t.transform(new DOMSource(doc), new StreamResult(sw));
        return sw.toString();
    }
}
