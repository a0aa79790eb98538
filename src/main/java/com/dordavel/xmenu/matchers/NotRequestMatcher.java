/*
 * Inverts another matcher: a request matches here exactly when the master returns no results. The
 * weight and query-string flag come from the master. The master's latest raw result is kept for
 * getLastMasterMatchResult.
 */
package com.dordavel.xmenu.matchers;

import com.dordavel.xmenu.MatchResult;

import java.util.Collection;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

/**
 * Inverts matching result of the master matcher.
 */
public class NotRequestMatcher implements RequestMatcher {
    private RequestMatcher master;

    /**
     * Null until match is first called, then replaced on every call.
     */
    private Collection lastMasterMatchResult;

    public NotRequestMatcher(RequestMatcher master) {
        super();
        this.master = master;
    }

    /**
     * 
     * @param request
     * @return empty collection if master returned not empty collection.
     * @see com.dordavel.xmenu.matchers.RequestMatcher#match(javax.servlet.http.HttpServletRequest)
     */
    public Collection match(HttpServletRequest request) {
        lastMasterMatchResult = master.match(request);
        Collection ret = new LinkedList();
        if (lastMasterMatchResult.isEmpty()) {
            // The result names the master, not this object, and carries the master's own flag and
            // weight. For example, a master of weight 5 that fails yields one result of weight 5.
            ret.add(new MatchResult(master, master.isMatchQueryString(), master
                    .getWeight()));
        }
        return ret;
    }

    public RequestMatcher getMaster() {
        return master;
    }

    public Collection getLastMasterMatchResult() {
        return lastMasterMatchResult;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dordavel.xmenu.matchers.RequestMatcher#getWeight()
     */
    public int getWeight() {
        return master.getWeight();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dordavel.xmenu.matchers.RequestMatcher#isMatchQueryString()
     */
    public boolean isMatchQueryString() {
        return master.isMatchQueryString();
    }

}
