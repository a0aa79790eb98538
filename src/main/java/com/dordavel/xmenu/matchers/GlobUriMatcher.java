package com.dordavel.xmenu.matchers;

import com.dordavel.xmenu.MenuException;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.oro.text.GlobCompiler;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Element;

/**
 * Matches GLOB pattern agains request path.
 */
public class GlobUriMatcher extends UriMatcher {
    /**
     * GlobCompiler produces Perl5 patterns, which is why a Perl5Matcher is used here.
     */
    private Perl5Matcher matcher = new Perl5Matcher();

    private Pattern globPattern;

    /**
     * The glob is compiled once, from the absolute pattern worked out by the super constructor. A
     * bad glob turns into MenuException.
     */
    public GlobUriMatcher(String pattern, String baseUri,
            boolean matchQueryString, int weight) throws MenuException {
        super(pattern, baseUri, matchQueryString, weight);
        // create matcher
        GlobCompiler globCompiler = new GlobCompiler();
        try {
            this.globPattern = globCompiler.compile(getAbsolutePattern());
        } catch (MalformedPatternException e) {
            throw new MenuException("Malformed glob pattern", e);
        }
    }

    public GlobUriMatcher(Element holder, String baseUri, CachedXPathAPI cxpa)
            throws MenuException {
        super(holder, baseUri, cxpa);
        try {
            // create matcher
            GlobCompiler globCompiler = new GlobCompiler();
            this.globPattern = globCompiler.compile(getAbsolutePattern());
        } catch (MalformedPatternException e) {
            throw new MenuException("Malformed glob pattern", e);
        }
    }

    public Collection match(HttpServletRequest request) {
        // The glob must cover the entire string to match; a partial hit is not enough.
        // The matcher keeps the state of a match, so requests take turns with it.
        synchronized (matcher) {
            return matchResult(matcher.matches(getStringToMatch(request),
                    globPattern));
        }
    }

}
