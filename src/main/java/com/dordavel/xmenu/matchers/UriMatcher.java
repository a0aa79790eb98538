package com.dordavel.xmenu.matchers;

import com.dordavel.xmenu.MatchResult;
import com.dordavel.xmenu.MenuException;

import java.util.Collection;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Element;

/**
 * Base of the matchers that match a pattern against the request URI less the context path, with
 * the query string when matchQueryString is set.
 */
public abstract class UriMatcher implements RequestMatcher {
    protected Logger logger = Logger.getLogger(getClass());

    protected String absolutePattern;

    protected String baseUri;

    private boolean matchQueryString;

    private int weight;

    public UriMatcher(String pattern, String baseUri, boolean matchQueryString, int weight) throws MenuException {
        this.baseUri = baseUri;
        this.matchQueryString = matchQueryString;
        this.weight = weight;
        setPattern(pattern);
    }

    /**
     * The pattern is the holder's text. Attributes: <tt>match-query-string</tt> ("yes") and
     * <tt>weight</tt>, 0 when absent.
     */
    public UriMatcher(Element holder, String baseUri, CachedXPathAPI cxpa) throws MenuException {
        this.baseUri = baseUri;
        this.matchQueryString = "yes".equals(holder.getAttribute("match-query-string"));
        try {
            if (holder.hasAttribute("weight")) {
                weight = Integer.parseInt(holder.getAttribute("weight"));
            }
            setPattern(cxpa.eval(holder, "text()").toString().trim());
        } catch (NumberFormatException e) {
            throw new MenuException("Invalid weight value", e);
        } catch (TransformerException e) {
            throw new MenuException("Can't read pattern", e);
        }
    }

    /**
     * Creates the matcher named by the holder's <tt>type</tt> attribute: glob, perl5, awk, re14,
     * or exact for any other value.
     */
    public static UriMatcher newMatcher(Element holder, String baseUri, CachedXPathAPI cxpa) throws MenuException {
        String type = holder.getAttribute("type");
        if ("glob".equals(type)) {
            return new GlobUriMatcher(holder, baseUri, cxpa);
        }
        if ("perl5".equals(type)) {
            return new Perl5UriMatcher(holder, baseUri, cxpa);
        }
        if ("awk".equals(type)) {
            return new AwkUriMatcher(holder, baseUri, cxpa);
        }
        if ("re14".equals(type)) {
            return new Re14UriMatcher(holder, baseUri, cxpa);
        }
        return new ExactUriMatcher(holder, baseUri, cxpa);
    }

    /**
     * @return the request URI less the context path, with "?" and the query string when there is
     * one.
     */
    public static String requestString(HttpServletRequest request) {
        String ret = requestPath(request);
        return request.getQueryString() == null ? ret : ret + "?" + request.getQueryString();
    }

    private static String requestPath(HttpServletRequest request) {
        return request.getRequestURI().substring(request.getContextPath().length());
    }

    /**
     * A relative pattern is prefixed with baseUri.
     */
    protected void setPattern(String pattern) {
        this.absolutePattern = (baseUri == null || pattern.startsWith("/")) ? pattern : baseUri + pattern;
    }

    public String getAbsolutePattern() {
        return absolutePattern;
    }

    protected String getStringToMatch(HttpServletRequest request) {
        return matchQueryString ? requestString(request) : requestPath(request);
    }

    /**
     * @return one MatchResult of this matcher if matched, an empty collection otherwise.
     */
    protected Collection matchResult(boolean matched) {
        Collection ret = new LinkedList();
        if (matched) {
            ret.add(new MatchResult(this, matchQueryString, weight));
        }
        return ret;
    }

    public int getWeight() {
        return weight;
    }

    public boolean isMatchQueryString() {
        return matchQueryString;
    }
}
