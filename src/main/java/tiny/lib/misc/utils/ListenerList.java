/*
 * Listeners are held once each in a copy-on-write list, so add and remove may come from any thread
 * while dispatch walks a snapshot; every call happens later on the handler's thread.
 */
package tiny.lib.misc.utils;

import android.os.Handler;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A thread-safe list of listeners; dispatch calls each of them through the caller, posted on the
 * handler.
 */
public class ListenerList {

    private final Handler handler;
    private final ListenerCaller caller;
    private final List listeners = new CopyOnWriteArrayList();

    public ListenerList(Handler handler, ListenerCaller caller) {
        this.handler = handler;
        this.caller = caller;
    }

    public void add(Object listener) {
        ((CopyOnWriteArrayList) listeners).addIfAbsent(listener);
    }

    public void remove(Object listener) {
        listeners.remove(listener);
    }

    public boolean isEmpty() {
        return listeners.isEmpty();
    }

    /**
     * Listeners are taken as they stand at dispatch, so one removed afterwards still gets its
     * posted call; nothing is posted when the list is empty.
     */
    public void dispatch(final Object param) {
        for (Iterator it = listeners.iterator(); it.hasNext();) {
            final Object listener = it.next();
            handler.post(new Runnable() {
                public void run() {
                    caller.call(param, listener);
                }
            });
        }
    }
}
