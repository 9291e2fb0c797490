/*
 * Completion callback that hands a single String result to the implementer.
 */
package com.renlenex.app.interfaces;

public interface OnChocoActionCompleteListener {
    public void onChocoActionComplete(String result);
}
