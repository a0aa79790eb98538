package com.dordavel.xmenu;

import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

/**
 * A link of the menu: its href (relative to the context path), hint (the title attribute), target
 * and text.
 */
public class Link {
    private String href;
    private String hint;
    private String target;
    private String text;

    /**
     * Resolves "." and ".." segments of the path part, e.g. "/a/b/../c.html" gives "/a/c.html".
     * The query string, if any, is kept as it is.
     */
    public static String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        int idx = url.indexOf('?');
        String[] segments = (idx == -1 ? url : url.substring(0, idx)).split("/", -1);
        LinkedList path = new LinkedList();
        for (int i = 0; i < segments.length; i++) {
            boolean last = i == segments.length - 1;
            if (".".equals(segments[i]) || "..".equals(segments[i])) {
                // ".." never climbs above the root
                if ("..".equals(segments[i]) && !path.isEmpty() && !(path.size() == 1 && "".equals(path.getFirst()))) {
                    path.removeLast();
                }
                if (last) {
                    path.add("");
                }
            } else {
                path.add(segments[i]);
            }
        }
        StringBuffer sb = new StringBuffer();
        for (Iterator it = path.iterator(); it.hasNext();) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append('/');
            }
        }
        if (idx != -1) {
            sb.append(url.substring(idx));
        }
        return sb.toString();
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Writes an anchor to this link: &lt;a href="contextPath + href[?queryString]" [title=".."]
     * [target=".."]&gt;text&lt;/a&gt;. A null text is replaced by the link's own text.
     */
    public String toHtml(HttpServletRequest request, String text, String queryString) {
        StringBuffer sb = new StringBuffer("<a href=\"");
        sb.append(request.getContextPath()).append(href);
        if (queryString != null) {
            sb.append('?').append(queryString);
        }
        sb.append('"');
        if (hint != null) {
            sb.append(" title=\"").append(hint).append('"');
        }
        if (target != null) {
            sb.append(" target=\"").append(target).append('"');
        }
        sb.append('>').append(text == null ? this.text : text).append("</a>");
        return sb.toString();
    }
}
