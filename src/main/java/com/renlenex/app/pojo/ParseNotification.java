/*
 * Mutable holder for a notification's alert text, badge count, sound name and ParseData payload,
 * read and written through plain accessors with no defaults, so unset fields read as null or 0.
 */
package com.renlenex.app.pojo;

public class ParseNotification {

    private String alert;
    private int badge;
    private ParseData data;
    private String sound;

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public void setData(ParseData data) {
        this.data = data;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getAlert() {
        return alert;
    }

    public int getBadge() {
        return badge;
    }

    public ParseData getData() {
        return data;
    }

    public String getSound() {
        return sound;
    }


}
