/*
 * Compiles a URI pattern in the AWK regex dialect once, when the object is built, and tests each
 * request against it. The inherited getAbsolutePattern supplies the text to compile and
 * getStringToMatch supplies the request string. The inherited matchResult turns the boolean
 * outcome into the match results.
 */
package com.dordavel.xmenu.matchers;

import com.dordavel.xmenu.MenuException;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.apache.oro.text.awk.AwkCompiler;
import org.apache.oro.text.awk.AwkMatcher;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Element;

/**
 * Matches AWK pattern agains request path.
 */
public class AwkUriMatcher extends UriMatcher {
    /**
     * Created once for each object and reused by every call to match.
     */
    private AwkMatcher matcher = new AwkMatcher();

    /**
     * Set only by the constructors and never changed afterwards.
     */
    private Pattern awkPattern;

    public AwkUriMatcher(String pattern, String baseUri,
            boolean matchQueryString, int weight) throws MenuException {
        // The superclass call must come first so that getAbsolutePattern has a value to compile.
        super(pattern, baseUri, matchQueryString, weight);
        // create matcher
        AwkCompiler awkCompiler = new AwkCompiler();
        try {
            this.awkPattern = awkCompiler.compile(getAbsolutePattern());
        } catch (MalformedPatternException e) {
            // A bad pattern makes construction fail with MenuException, so no instance exists
            // without a compiled pattern.
            throw new MenuException("Malformed perl 5 pattern", e);
        }
    }

    public AwkUriMatcher(Element holder, String baseUri, CachedXPathAPI cxpa)
            throws MenuException {
        super(holder, baseUri, cxpa);
        try {
            // create matcher
            AwkCompiler awkCompiler = new AwkCompiler();
            this.awkPattern = awkCompiler.compile(getAbsolutePattern());
        } catch (MalformedPatternException e) {
            throw new MenuException("Malformed perl 5 pattern", e);
        }
    }

    public Collection match(HttpServletRequest request) {
        // The matcher keeps the state of a match, so requests take turns with it.
        synchronized (matcher) {
            // matches succeeds only when the whole string fits the pattern.
            return matchResult(matcher.matches(getStringToMatch(request),
                    awkPattern));
        }
    }

}
