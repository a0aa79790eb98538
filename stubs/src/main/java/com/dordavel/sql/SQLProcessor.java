// Stand-in for the maker's com.dordavel.sql library: only the members this project calls.
package com.dordavel.sql;

/**
 * The SQL processor; this project only passes it on to engines, so it has no members here.
 */
public class SQLProcessor {
}
