package com.dordavel.xmenu.matchers;

import com.dordavel.xmenu.Link;
import com.dordavel.xmenu.MenuException;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Element;

/**
 * Matches request URI against pattern for exact match. This execution is case
 * insensitive.
 * 
 * All pattern matchers are wrapped by UriMatcher wrapper that calls super for
 * construction and match function.
 */
public class ExactUriMatcher extends UriMatcher {

    public ExactUriMatcher(String pattern, String baseUri,
            boolean includeQueryString, int weight) throws MenuException {
        super(pattern, baseUri, includeQueryString, weight);
    }

    public ExactUriMatcher(Element holder, String baseUri, CachedXPathAPI cxpa)
            throws MenuException {
        super(holder, baseUri, cxpa);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dordavel.xmenu.matchers.RequestMatcher#match(javax.servlet.http.HttpServletRequest)
     */
    public Collection match(HttpServletRequest request) {
        // The whole string must be equal, ignoring case. No wildcards are applied.
        return matchResult(getAbsolutePattern().equalsIgnoreCase(
                getStringToMatch(request)));
    }

    /**
     * A relative pattern is prefixed with baseUri before normalizing. For example, "/docs/" plus
     * "a.html" gives "/docs/a.html". pattern must be non-null when baseUri is set.
     */
    protected void setPattern(String pattern) {
        // normalize absolute pattern
        this.absolutePattern = Link.normalizeUrl(
                (baseUri == null || pattern.startsWith("/")) ? pattern
                        : baseUri + pattern);
        this.logger.debug("Absolute pattern: " + absolutePattern);
    }
}
