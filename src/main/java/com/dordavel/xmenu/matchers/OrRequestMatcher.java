package com.dordavel.xmenu.matchers;

import com.dordavel.xmenu.MatchResult;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * This class allows chaining all its childs with locical OR.
 */
public class OrRequestMatcher implements RequestMatcher {
    /**
     * Creates empty request matcher.
     */
    public OrRequestMatcher() {
        super();
    }

    /**
     * Creates request matcher and adds all matchers in list to this.
     * 
     * @param matchers
     *            array of matchers.
     */
    public OrRequestMatcher(RequestMatcher[] matchers) {
        this(Arrays.asList(matchers));
    }

    /**
     * Creates request matcher and adds all matchers in a collection to this.
     * 
     * @param matchers
     *            collection of matchers.
     */
    public OrRequestMatcher(Collection matchers) {
        // Nulls are stripped because match casts each entry and calls it. remove(null) drops one
        // null at a time.
        this.matchers.addAll(matchers);
        // remove all nulls
        while (this.matchers.remove(null)) {
        }
    }

    /**
     * Calls match method on all internal matchers and adds first one to
     * collection. Return match fails if non of the matchers matched.
     */
    public Collection match(HttpServletRequest request) {
        // Children are tried in list order and the first non-empty one wins, so later children are
        // never called. Order matters.
        Collection ret = new LinkedList();
        Iterator it = this.matchers.iterator();
        while (it.hasNext()) {
            RequestMatcher matcher = (RequestMatcher) it.next();
            Collection matchResult = matcher.match(request);
            if (!matchResult.isEmpty()) {
                // Here the flag is true only if every result of the winning child has it, unlike
                // isMatchQueryString, which ORs.
                boolean matchQueryString = true;
                int weight = 0;
                Iterator mit = matchResult.iterator();
                while (mit.hasNext()) {
                    MatchResult mmr = (MatchResult) mit.next();
                    matchQueryString = matchQueryString
                            && mmr.isMatchQueryString();
                    // Takes the highest weight of the winning child and adds this matcher's own
                    // weight. For example, results 2 and 5 with own 0 give 5. Starting from 0
                    // lifts negative weights to 0.
                    weight = Math.max(weight, mmr.getWeight());
                }
                ret.add(new MatchResult(this, matchQueryString, weight
                        + getWeight()));
                break;
            }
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
        // Returns the live list; changes through it affect matching.
        return matchers;
    }

    /**
     * Returns 0. Subclasses may override this.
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
        // True if any child wants the query string.
        boolean ret = false;
        Iterator it = this.matchers.iterator();
        while (it.hasNext()) {
            ret = ((RequestMatcher) it.next()).isMatchQueryString() || ret;
        }
        return ret;
    }

    public boolean isEmpty() {
        return matchers.isEmpty();
    }

}
