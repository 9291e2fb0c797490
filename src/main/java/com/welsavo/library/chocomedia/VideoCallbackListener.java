/*
 * Empty interface; the view only stores it through setOnVideoCallBackListener.
 */
package com.welsavo.library.chocomedia;

public interface VideoCallbackListener {
}
