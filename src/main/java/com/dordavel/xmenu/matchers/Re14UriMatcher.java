/*
 * Tests request strings against a java.util.regex pattern compiled once from the inherited
 * absolute pattern.
 */
package com.dordavel.xmenu.matchers;

import com.dordavel.xmenu.MenuException;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Element;

/**
 * Matches Perl5 pattern agains request path using JDK 1.4 regexp.
 */
public class Re14UriMatcher extends UriMatcher {

    /**
     * A Pattern can be shared across threads, so unlike the ORO-based matchers no lock is needed;
     * each call makes its own Matcher.
     */
    Pattern re14Pattern;

    public Re14UriMatcher(Element holder, String baseUri, CachedXPathAPI cxpa)
            throws MenuException {
        super(holder, baseUri, cxpa);
        // create matcher
        this.re14Pattern = Pattern.compile(getAbsolutePattern());
    }

    public Re14UriMatcher(String pattern, String baseUri,
            boolean matchQueryString, int weight) throws MenuException {
        super(pattern, baseUri, matchQueryString, weight);
        // create matcher
        this.re14Pattern = Pattern.compile(getAbsolutePattern());
    }

    public Collection match(HttpServletRequest request) {
        Matcher matcher = re14Pattern.matcher(getStringToMatch(request));
        // matches succeeds only if the whole string fits the pattern, not just a substring.
        return this.matchResult(matcher.matches());
    }

}
