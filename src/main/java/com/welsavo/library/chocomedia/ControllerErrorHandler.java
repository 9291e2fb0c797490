/*
 * Turns error codes into a toast followed by the prepare view, on the thread that created the
 * handler. Code 0 shows the live-wait message, 1 the data error and 2 the time-out. Any other code
 * is ignored.
 */
package com.welsavo.library.chocomedia;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.lang.ref.WeakReference;

class ControllerErrorHandler extends Handler
{

    /**
     * A weak reference, so queued messages do not keep a discarded view from being collected;
     * after collection, messages are ignored.
     */
    private final WeakReference controllerRef;

    ControllerErrorHandler(ChocoVideoBaseControllerView controller)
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
            Toast.makeText(controller.getContext(), controller.getContext().getResources().getString(R.string.video_error_live_wait), Toast.LENGTH_SHORT).show();
            controller.showPrepareView();
            break;

        case 1:
            Toast.makeText(controller.getContext(), controller.getContext().getResources().getString(R.string.video_error_data), Toast.LENGTH_SHORT).show();
            controller.showPrepareView();
            break;

        case 2:
            Toast.makeText(controller.getContext(), controller.getContext().getResources().getString(R.string.video_error_time_out), Toast.LENGTH_SHORT).show();
            controller.showPrepareView();
            break;
        }
    }
}
