/*
 * Declares twelve constants that name player and control events; the enum has no fields or
 * methods.
 */
package com.renlenex.app.service.object;

public enum CallbackAction {
	onVideoStart, onVideoPause, onVideoStop, onConnectComplete, onVideoPlaying, onRandomChange, onSingleRepeatChange, onHighQualityChange, onSleepTimeRuning, onVideoSizeChange, onFunctionClick, onControlGONE ;
}
