// Stand-in for the maker's com.dordavel.metrics library: only the members this project calls.
package com.dordavel.metrics;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Sums time intervals per key, with a count per key.
 */
public class TimeIntervalCategory {

    private static final Logger logger = Logger.getLogger(TimeIntervalCategory.class);

    private String name;
    /**
     * Per key (null allowed): long[] {total milliseconds, count}.
     */
    private Map totals = new HashMap();

    TimeIntervalCategory(String name) {
        this.name = name;
    }

    /**
     * Returns the current time in milliseconds.
     */
    public long getTime() {
        return System.currentTimeMillis();
    }

    /**
     * Adds the time since start to the key's total and counts it. The key may be null.
     */
    public void addInterval(String key, long start) {
        long interval = getTime() - start;
        long total;
        long count;
        synchronized (totals) {
            long[] entry = (long[]) totals.get(key);
            if (entry == null) {
                entry = new long[2];
                totals.put(key, entry);
            }
            entry[0] += interval;
            entry[1]++;
            total = entry[0];
            count = entry[1];
        }
        if (logger.isDebugEnabled()) {
            logger.debug(name + " [" + key + "]: " + interval + " ms, " + count + " intervals, " + total + " ms in all");
        }
    }
}
