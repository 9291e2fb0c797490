package com.sromku.simple.fb.utils;

/*
 * Stand-in for the simple-fb library's Attributes (see SimpleFacebook): the options that may go
 * with a requested profile property.
 */
public abstract class Attributes {

    public static PictureAttributes createPictureAttributes() {
        return new PictureAttributes();
    }
}
