package com.sromku.simple.fb.entities;

/*
 * Stand-in for the simple-fb library's Cover (see SimpleFacebook): the URL of a member's cover
 * picture.
 */
public class Cover {

    private final String source;

    public Cover(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }
}
