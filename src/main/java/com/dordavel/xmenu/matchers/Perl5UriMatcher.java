package com.dordavel.xmenu.matchers;

import com.dordavel.xmenu.MenuException;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Element;

/**
 * Matches Perl5 pattern agains request path.
 */
public class Perl5UriMatcher extends UriMatcher {
    private Perl5Matcher matcher = new Perl5Matcher();

    private Pattern perl5Pattern;

    /**
     * The regex is compiled once, from the absolute pattern set up by the super constructor. A bad
     * regex turns into MenuException.
     */
    public Perl5UriMatcher(String pattern, String baseUri,
            boolean matchQueryString, int weight) throws MenuException {
        super(pattern, baseUri, matchQueryString, weight);
        // create matcher
        Perl5Compiler perl5Compiler = new Perl5Compiler();
        try {
            this.perl5Pattern = perl5Compiler.compile(getAbsolutePattern());
        } catch (MalformedPatternException e) {
            throw new MenuException("Malformed perl 5 pattern", e);
        }
    }

    /**
     * Same as above, but the pattern comes from the holder element.
     */
    public Perl5UriMatcher(Element holder, String baseUri, CachedXPathAPI cxpa)
            throws MenuException {
        super(holder, baseUri, cxpa);
        try {
            // create matcher
            Perl5Compiler perl5Compiler = new Perl5Compiler();
            this.perl5Pattern = perl5Compiler.compile(getAbsolutePattern());
        } catch (MalformedPatternException e) {
            throw new MenuException("Malformed perl 5 pattern", e);
        }
    }

    public Collection match(HttpServletRequest request) {
        // The regex must match the entire string; finding it inside the string is not enough.
        // The matcher keeps the state of a match, so requests take turns with it.
        synchronized (matcher) {
            return matchResult(matcher.matches(getStringToMatch(request),
                    perl5Pattern));
        }
    }

}
