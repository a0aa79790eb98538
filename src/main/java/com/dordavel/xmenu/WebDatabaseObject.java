package com.dordavel.xmenu;

import com.dordavel.sql.DatabaseObject;
import com.dordavel.xml.dom.DOMUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

public class WebDatabaseObject extends DatabaseObject {
	public WebDatabaseObject () {
		super();
	}
	public WebDatabaseObject (boolean force) {
		super(force);
	}
    private Map messages      = new HashMap();

    public void setMessage(String key, String value) {
        messages.put(key, value);
    }

    public String getMessage(String key) {
        return (String)messages.get(key);
    }
    
    /**
     * The caller's originals flag affects only the first block; the nested copy always passes
     * true.
     */
    public void toDom(Element holder, Properties nameMap, boolean originals) {
    	super.toDom(holder, nameMap, originals);
    	Element oe = holder.getOwnerDocument().createElement("original-values");
    	holder.appendChild(oe);
    	super.toDom(oe, nameMap, true);
    	if (!messages.isEmpty()) {
	    	Element me = holder.getOwnerDocument().createElement("messages");
	    	holder.appendChild(me);
	        Iterator it = messages.entrySet().iterator();
	        while (it.hasNext()) {
	            Map.Entry entry = (Map.Entry)it.next();
	            Element ee = holder.getOwnerDocument().createElement("message");
	            me.appendChild(ee);
	            // A message stored under a null key is written without a "key" attribute.
	            if (entry.getKey() != null) {
	            	ee.setAttribute("key", (String)entry.getKey());
	            }
	            ee.appendChild(ee.getOwnerDocument().createTextNode((String)entry.getValue()));
	        }
    	}
        Iterator it = dynaFields.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            if (entry.getValue() != null) {
            	// The field name becomes the element name, so it must be a legal XML name or
            	// createElement throws a DOMException. Null values were skipped above and produce
            	// no element.
            	Element de = holder.getOwnerDocument().createElement((String)entry.getKey());
            	holder.appendChild(de);
            	DOMUtils.toDom(entry.getValue(), de);
            }
        }
    }
    
    /**
     * Any message, whatever its content, marks the object invalid.
     */
    public boolean isValid() {
    	return messages.isEmpty();
    }

    private Map dynaFields    = new HashMap();
    public Object getDynaField(String fieldName) {
        return dynaFields.get(fieldName);
    }
    public void setDynaField(String fieldName, Object value) {
        dynaFields.put(fieldName, value);
    }
    
}
