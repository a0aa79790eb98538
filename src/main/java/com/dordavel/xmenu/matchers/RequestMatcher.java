package com.dordavel.xmenu.matchers;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface for matching HTTP bases request against menu items.
 */
public interface RequestMatcher {
    /**
     * Tries to match a request to this request matcher. This method should
     * return non empty collection if the request matches this matcher.
     * 
     * @param request
     *            request to try to match
     * @return Collection of MatchResult objects. Empty collection in case
     *         match failed, non empty otherwise.
     */
    public Collection match(HttpServletRequest request);

    /**
     * Returns the weight of this matcher compared to other possible matchers.
     * 
     * @return weight of matcher
     */
    public int getWeight();

    /**
     * @return true if query string should be taken into account while matching.
     */
    public boolean isMatchQueryString();
}
