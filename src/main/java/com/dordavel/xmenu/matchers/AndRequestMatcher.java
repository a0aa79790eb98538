package com.dordavel.xmenu.matchers;

import com.dordavel.xmenu.MatchResult;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * This class allows chaining all its childs with logical and.
 */
public class AndRequestMatcher implements RequestMatcher {
    /**
     * Creates empty request matcher.
     */
    public AndRequestMatcher() {
        super();
    }

    /**
     * Creates request matcher and adds all matchers in list to this.
     * 
     * @param matchers
     *            array of matchers.
     */
    public AndRequestMatcher(RequestMatcher[] matchers) {
        this(Arrays.asList(matchers));
    }

    /**
     * Creates request matcher and adds all matchers in a collection to this.
     * 
     * @param matchers
     *            collection of matchers.
     */
    public AndRequestMatcher(Collection matchers) {
        // Nulls are stripped because match casts each entry and calls it. remove(null) drops only
        // one null per call, so the loop runs until it returns false.
        this.matchers.addAll(matchers);
        // remove all nulls
        while (this.matchers.remove(null)) {
        }
    }

    /**
     * Calls match on all matchers in by logical add on one-another. <br>
     * The final score is the sum of scores of joined matchers.
     */
    public Collection match(HttpServletRequest request) {
        // The score starts at this matcher's own weight and adds every weight from every child
        // result. For example, own weight 0 with children scoring 2 and 3 gives 5. With no
        // children, it matches with the own weight and the flag false.
        boolean matchQueryString = false;
        boolean matched = true;
        int weight = getWeight();
        Iterator it = matchers.iterator();
        while (it.hasNext()) {
            RequestMatcher rm = (RequestMatcher) it.next();
            Collection matchResults = rm.match(request);
            // The first child with an empty result fails the whole match and the remaining
            // children are not called.
            if (matchResults.isEmpty()) {
                matched = false;
                break;
            } else {
                Iterator mit = matchResults.iterator();
                while (mit.hasNext()) {
                    MatchResult mmr = (MatchResult) mit.next();
                    // The query string flag is set if any result of any child carries it.
                    matchQueryString = matchQueryString
                            || mmr.isMatchQueryString();
                    weight += mmr.getWeight();
                }
            }
        }
        Collection ret = new LinkedList();
        if (matched) {
            ret.add(new MatchResult(this, matchQueryString, weight));
        }
        return ret;
    }

    private List matchers = new LinkedList();

    /**
     * TODO: revise this parameter definition, maybe it's better to add this
     * matcher in constructor.
     * 
     * Add new request matcher to the current one.
     * 
     * @param matcher
     *            matcher to add.
     */
    public void addMatcher(RequestMatcher matcher) {
        matchers.add(matcher);
    }

    /**
     * Removes request matcher from this.
     * 
     * @param matcher
     *            matcher to remove.
     * @return true if this matcher was in this matcher, false otherwise.
     */
    public boolean removeMatcher(RequestMatcher matcher) {
        return matchers.remove(matcher);
    }

    /**
     * @return internal list of sub-matchers.
     */
    protected List getMatchers() {
        // Returns the live list, so changes made through it affect later matching.
        return matchers;
    }

    /**
     * Returns 0 always. Subclasses may override this.
     */
    public int getWeight() {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dordavel.xmenu.matchers.RequestMatcher#isMatchQueryString()
     */
    public boolean isMatchQueryString() {
        // True if any child wants the query string, even if that child would not match.
        boolean ret = false;
        Iterator it = matchers.iterator();
        while (it.hasNext()) {
            ret = ((RequestMatcher) it.next()).isMatchQueryString() || ret;
        }
        return ret;
    }

    public boolean isEmpty() {
        return matchers.isEmpty();
    }

}
