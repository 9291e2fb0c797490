/*
 * One-method observer callback; update takes no arguments and returns nothing.
 */
package com.renlenex.app.interfaces;

public interface Observer {
    public void update();
}
