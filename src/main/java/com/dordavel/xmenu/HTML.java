package com.dordavel.xmenu;

/**
 * Head and body parts of a generated HTML page. Either part may be null.
 */
public class HTML {
    private String head;
    private String body;

    public HTML(String head, String body) {
        this.head = head;
        this.body = body;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
