/*
 * Handler on a given Looper that runs DispatchTask objects against a shared Dispatcher and
 * rethrows posted RuntimeExceptions on that looper's thread.
 */
package dalteza;

import android.os.Looper;
import android.os.Message;

public final class MainThreadHandler extends BaseHandler {
    public final Dispatcher dispatcher;

    public MainThreadHandler(Dispatcher dispatcher, Looper looper) {
        super(looper);
        this.dispatcher = dispatcher;
    }

    @Override
    public final void handleMessage(Message msg) {
        int what = msg.what;
        if (what != 1) {
            if (what != 2) {
                StringBuilder unknownMessage = new StringBuilder(31);
                unknownMessage.append("Unknown message id: ");
                unknownMessage.append(what);
                unknownMessage.toString();
            } else {
                // Message id 2 carries a RuntimeException in obj, so throwing it raises it on the
                // looper thread; any other obj type fails the cast.
                throw (RuntimeException) msg.obj;
            }
        } else {
            // Message id 1 must carry a DispatchTask, which runs with this handler's dispatcher.
            DispatchTask acquisitionTask = (DispatchTask) msg.obj;
            acquisitionTask.run(this.dispatcher);
        }

    }
}
