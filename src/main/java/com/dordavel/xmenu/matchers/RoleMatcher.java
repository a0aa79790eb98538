/*
 * Matches when the current user is in at least one of the configured roles, as reported by the
 * static AuthorizationManager. The request itself is not read.
 */
package com.dordavel.xmenu.matchers;

import com.dordavel.authorization.AuthorizationManager;
import com.dordavel.xmenu.MatchResult;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Matches user role pattern against current context user.
 */
public class RoleMatcher implements RequestMatcher {
    /**
     * Kept in a HashSet, so duplicate names collapse and the order of checks is unspecified.
     */
    private Set roleNames = new HashSet();

    public RoleMatcher(Collection roleNames) {
        super();
        // A null collection makes addAll throw NullPointerException.
        this.roleNames.addAll(roleNames);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dordavel.xmenu.matchers.RequestMatcher#match(javax.servlet.http.HttpServletRequest)
     */
    public Collection match(HttpServletRequest request) {
        Collection ret = new LinkedList();
        Iterator it = roleNames.iterator();
        // Stops at the first role the user holds, so at most one result is returned, with weight
        // 0. An empty role set never matches.
        while (it.hasNext()) {
            if (AuthorizationManager.isUserInRole((String) it.next())) {
                ret.add(new MatchResult(this, false, this.getWeight()));
                break;
            }
        }
        return ret;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dordavel.xmenu.matchers.RequestMatcher#getWeight()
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
        return false;
    }

}
