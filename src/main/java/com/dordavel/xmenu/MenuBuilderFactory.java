/*
 * Creates menu builders; it receives the filter configuration and a base URI through setters.
 */
package com.dordavel.xmenu;

import javax.servlet.FilterConfig;

public interface MenuBuilderFactory {
    public MenuBuilder newMenuBuilder() throws MenuException;

    public void setFilterConfig(FilterConfig filterConfig);

    public void setBaseURI(String baseUri);
}
