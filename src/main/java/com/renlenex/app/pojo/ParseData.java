package com.renlenex.app.pojo;

/**
 * The "data" part of a push payload: the object and page the notification opens.
 */
public class ParseData {

    private String objectid;
    private String pagetype;
    private String pagename;

    public String getObjectid() {
        return objectid;
    }

    public String getPagetype() {
        return pagetype;
    }

    public String getPagename() {
        return pagename;
    }
}
