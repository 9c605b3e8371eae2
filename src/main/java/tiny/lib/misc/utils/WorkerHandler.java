package tiny.lib.misc.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the shared worker thread (WorkerThread).
 */
public class WorkerHandler extends Handler {

    public WorkerHandler(Looper looper) {
        super(looper);
    }
}
