// Stand-in for the maker's com.dordavel.config library: only the members this project calls.
package com.dordavel.config;

/**
 * Replaces each ${name} in a text with the context's value for name.
 */
public class PropertyParser {

    private Context context;
    private boolean keepUnknown;

    /**
     * Creates a parser over the context. When keepUnknown is true, a name whose value is null is
     * kept as written ("${name}"); when false, it is replaced by nothing.
     */
    public PropertyParser(Context context, boolean keepUnknown) {
        this.context = context;
        this.keepUnknown = keepUnknown;
    }

    /**
     * Returns the text with every ${name} replaced. An unclosed "${" is kept as written. Whatever
     * the context throws passes through. A null text gives null.
     */
    public String parse(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        int pos = 0;
        while (true) {
            int start = text.indexOf("${", pos);
            if (start == -1) {
                break;
            }
            int end = text.indexOf('}', start + 2);
            if (end == -1) {
                break;
            }
            sb.append(text.substring(pos, start));
            Object value = context.get(text.substring(start + 2, end));
            if (value != null) {
                sb.append(value);
            } else if (keepUnknown) {
                sb.append(text.substring(start, end + 1));
            }
            pos = end + 1;
        }
        sb.append(text.substring(pos));
        return sb.toString();
    }
}
