/*
 * Matches when the current user holds the given action permission on the named class. The check
 * goes to the static AuthorizationManager, so the request is not read.
 */
package com.dordavel.xmenu.matchers;

import com.dordavel.authorization.AuthorizationManager;
import com.dordavel.xmenu.MatchResult;

import java.util.Collection;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

/**
 * Matches right permission pattern against current context user.
 */
public class PermissionMatcher implements RequestMatcher {
    private String className;

    private String action;

    public PermissionMatcher(String className, String action) {
        super();
        this.className = className;
        this.action = action;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dordavel.xmenu.matchers.RequestMatcher#match(javax.servlet.http.HttpServletRequest)
     */
    public Collection match(HttpServletRequest request) {
        Collection ret = new LinkedList();
        if (AuthorizationManager.hasClassPermission(className, action)) {
            // Yields at most one result, with the query-string flag off and weight 0. When the
            // permission is missing, the empty collection signals no match.
            ret.add(new MatchResult(this, false, this.getWeight()));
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
