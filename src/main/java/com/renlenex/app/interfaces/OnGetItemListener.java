/*
 * Generic result callback; listeners below receive Booleans and favorite lists through it.
 */
package com.renlenex.app.interfaces;

public interface OnGetItemListener<T> {
    public void onGetItem(T object);
}
