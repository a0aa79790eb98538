// Stand-in for the maker's com.dordavel.metrics library: only the members this project calls.
package com.dordavel.metrics;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out measurement categories by name, one instance per name.
 */
public class MeasurementCategoryFactory {

    private static final Map timeIntervalCategories = new HashMap();

    /**
     * Returns the time interval category of that name, creating it on first use.
     */
    public static TimeIntervalCategory getTimeIntervalCategory(String name) {
        synchronized (timeIntervalCategories) {
            TimeIntervalCategory ret = (TimeIntervalCategory) timeIntervalCategories.get(name);
            if (ret == null) {
                ret = new TimeIntervalCategory(name);
                timeIntervalCategories.put(name, ret);
            }
            return ret;
        }
    }
}
