package com.dordavel.xmenu;

/**
 * A named link of an {@link Item}, such as "buy" or "edit".
 */
public class Action extends Link {
    private String name;

    public Action(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
