package com.dordavel.xmenu;

import com.dordavel.xmenu.matchers.RequestMatcher;

import javax.servlet.http.HttpServletRequest;

/**
 * Matches requests for one menu item and builds that item.
 */
public interface ItemBuilder extends RequestMatcher {

    public String getId();

    public ItemBuilder getParent();

    /**
     * @return number of the last match in which this builder was on the matched path.
     */
    public long getMatchNo();

    public void setMatchNo(long matchNo);

    /**
     * Builds the item of this builder with its sub-items, linked to its parent items.
     */
    public Item buildItem(HttpServletRequest request);

    /**
     * @return the generator of the item's body, or null to show the page itself.
     */
    public HtmlGenerator getBodyGenerator();
}
