// Stand-in for the maker's com.dordavel.xml.dom library: only the members this project calls.
package com.dordavel.xml.dom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Serializes objects to XML through the thread's CompositeDomSerializer.
 */
public class DOMUtils {

    /**
     * Returns the object as an XML string under a root element of that name.
     */
    public static String toXmlString(Object o, String rootName) throws ParserConfigurationException, TransformerException {
        StringWriter sw = new StringWriter();
        transform(toDocument(o, rootName), new StreamResult(sw));
        return sw.toString();
    }

    /**
     * Writes the object as XML, under a root element of that name, to the file.
     */
    public static void serialize(Object o, String rootName, File file) throws ParserConfigurationException, TransformerException, IOException {
        Document doc = toDocument(o, rootName);
        OutputStream os = new FileOutputStream(file);
        try {
            transform(doc, new StreamResult(os));
        } finally {
            os.close();
        }
    }

    /**
     * Writes the object into the holder through the thread's serializer.
     */
    public static void toDom(Object o, Element holder) {
        CompositeDomSerializer.getThreadInstance().toDomSerializable(o).toDom(holder);
    }

    private static Document toDocument(Object o, String rootName) throws ParserConfigurationException {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement(rootName);
        doc.appendChild(root);
        toDom(o, root);
        return doc;
    }

    private static void transform(Document doc, Result result) throws TransformerException {
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), result);
    }
}
