/*
 * Pairs a Menu with a mutable HashMap returned as is, so callers can keep match data alongside it.
 */
package com.dordavel.xmenu;

import java.util.HashMap;
import java.util.Map;

class MenuCacheEntry {
    private Menu menu;
    private Map matchCache = new HashMap();

    public MenuCacheEntry(Menu menu) {
        this.menu = menu;
    }

    public Menu getMenu() {
        return menu;
    }

    public Map getMatchCache() {
        return matchCache;
    }
}
