// Stand-in for the maker's com.dordavel.config library: only the members this project calls.
package com.dordavel.config;

import java.util.Map;

/**
 * A context backed by a map.
 */
public class MapContext implements Context {

    private Map map;

    /**
     * Wraps the map; it is not copied.
     */
    public MapContext(Map map) {
        this.map = map;
    }

    /**
     * Returns map.get(name).
     */
    public Object get(String name) {
        return map.get(name);
    }
}
