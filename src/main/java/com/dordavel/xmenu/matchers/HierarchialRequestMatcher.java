package com.dordavel.xmenu.matchers;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

/**
 * Used to match submenus against submenu request. Runs at weight of parent.
 */
public class HierarchialRequestMatcher extends OrRequestMatcher implements
        RequestMatcher {
    protected Collection submatchers = new LinkedList();

    /**
     * This matcher matches parent matchers of this matcher also if any of
     * submatchers matches.
     * 
     * @param request
     *            request to use for matching.
     */
    public Collection match(HttpServletRequest request) {
        // The parent's OR result comes first. Every submatcher is then run with no short cut, and
        // all of their results are appended. The match succeeds if either side matched, and the
        // result may hold several entries.
        Collection ret = super.match(request);
        Iterator it = submatchers.iterator();
        while (it.hasNext()) {
            RequestMatcher matcher = (RequestMatcher) it.next();
            ret.addAll(matcher.match(request));
        }
        return ret;
    }

    /**
     * Adds a submatcher to the list of submatchers.
     * 
     * @param matcher
     */
    public void addSubMatcher(RequestMatcher matcher) {
        submatchers.add(matcher);
    }

    /**
     * Removes a submatcher from the list of submatchers.
     * 
     * @param matcher
     */
    public void removeSubMatcher(RequestMatcher matcher) {
        submatchers.remove(matcher);
    }

    /**
     * True if any own matcher or any submatcher wants the query string.
     */
    public boolean isMatchQueryString() {
        if (super.isMatchQueryString()) {
            return true;
        } else {
            Iterator it = submatchers.iterator();
            while (it.hasNext()) {
                if (((RequestMatcher) it.next()).isMatchQueryString()) {
                    return true;
                }
            }
        }
        return false;
    }
}
