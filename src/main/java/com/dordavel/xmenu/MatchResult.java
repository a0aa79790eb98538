/*
 * Pairs a request matcher with a flag saying whether the query string counted and an integer
 * weight; MatchResultComparator ranks these, higher weight first, and casts the matcher to
 * ItemBuilder.
 */
package com.dordavel.xmenu;

import com.dordavel.xmenu.matchers.RequestMatcher;

public class MatchResult {
    RequestMatcher matcher;
    boolean matchQueryString;
    private int weight;

    public MatchResult(RequestMatcher matcher, boolean matchQueryString, int weight) {
        this.matcher = matcher;
        this.matchQueryString = matchQueryString;
        this.weight = weight;
    }

    public RequestMatcher getMatcher() {
        return matcher;
    }

    public void setMatcher(RequestMatcher matcher) {
        this.matcher = matcher;
    }

    public boolean isMatchQueryString() {
        return matchQueryString;
    }

    public int getWeight() {
        return weight;
    }

}
