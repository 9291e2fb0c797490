/*
 * Switches the view's overlay on the thread that created the handler: 0 shows the prepare view, 1
 * shows loading and 2 hides the overlay. The view is held weakly. Messages that arrive after it is
 * collected, and any other codes, are ignored.
 */
package com.welsavo.library.chocomedia;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ControllerStateHandler extends Handler
{

    private final WeakReference controllerRef;

    ControllerStateHandler(ChocoVideoBaseControllerView controller)
    {
        controllerRef = new WeakReference(controller);
    }

    public void handleMessage(Message msg)
    {
        ChocoVideoBaseControllerView controller = (ChocoVideoBaseControllerView)controllerRef.get();
        if (controller == null)
            return;
        switch(msg.what)
        {
        case 0:
            controller.showPrepareView();
            break;

        case 1:
            controller.showLoading();
            break;

        case 2:
            controller.hideLoading();
            break;
        }
    }
}
