package com.balysv.materialmenu;

/*
 * Stand-in for the material-menu library's MaterialMenuDrawable (not served): only its icon
 * states are used, which MaterialMenuView draws.
 */
public class MaterialMenuDrawable {

    public enum IconState {
        BURGER, ARROW, X, CHECK
    }
}
