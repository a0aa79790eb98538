package com.dordavel.xmenu;

import javax.servlet.FilterConfig;

/**
 * Creates the item builder of a sub-menu. The builder's place in the menu comes in through the
 * setters.
 */
public interface ItemBuilderFactory {
    public ItemBuilder newItemBuilder() throws MenuException;

    public void setParent(ItemBuilder parent);

    public void setInsertOrder(int insertOrder);

    public void setBaseURI(String baseURI);

    public void setOrder(int order);

    public void setTocBodyGenerator(HtmlGenerator tocBodyGenerator);

    public void setFilterConfig(FilterConfig filterConfig);

    public void setDefaultUriPrefix(String defaultUriPrefix);

    public void setDefaultUriSuffix(String defaultUriSuffix);

    public void setId(String id);
}
