package tiny.lib.misc.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tiny.lib.misc.App;

/**
 * The one event bus behind Events, EventBus, EventNotifier, EventLog and BroadcastUtils.
 * A listener registered from the main thread gets its events on the main thread (posted when
 * sent from another thread); one registered with a handler gets them through that handler; any
 * other gets them on the sender's thread. A posted event is dropped if the listener was
 * unregistered meanwhile.
 */
final class Bus {

    /** One listener for one event name. */
    private static final class Entry {
        final Object listener;
        final boolean weak;
        final String name;
        final Handler handler;

        Entry(Object listener, boolean weak, String name, Handler handler) {
            this.listener = weak ? new WeakReference(listener) : listener;
            this.weak = weak;
            this.name = name;
            this.handler = handler;
        }

        Object get() {
            return weak ? ((WeakReference) listener).get() : listener;
        }
    }

    private static final List entries = new CopyOnWriteArrayList();

    private Bus() {}

    static void register(Object listener, boolean weak, Handler handler, String... names) {
        if (handler == null && Looper.myLooper() == Looper.getMainLooper()) {
            handler = App.getHandler();
        }
        for (String name : names) {
            if (find(listener, name) == null) {
                entries.add(new Entry(listener, weak, name, handler));
            }
        }
    }

    /** Removes the listener's registrations for the names, or for all names when none are given. */
    static void unregister(Object listener, String... names) {
        for (Iterator it = entries.iterator(); it.hasNext();) {
            Entry e = (Entry) it.next();
            Object l = e.get();
            if (l == null || (l == listener && (names.length == 0 || contains(names, e.name)))) {
                entries.remove(e);
            }
        }
    }

    static void send(final String name, final Object... args) {
        for (Iterator it = entries.iterator(); it.hasNext();) {
            final Entry e = (Entry) it.next();
            if (!e.name.equals(name)) {
                continue;
            }
            if (e.handler == null || e.handler.getLooper() == Looper.myLooper()) {
                deliver(e, name, args);
            } else {
                e.handler.post(new Runnable() {
                    public void run() {
                        if (entries.contains(e)) {
                            deliver(e, name, args);
                        }
                    }
                });
            }
        }
    }

    private static void deliver(Entry e, String name, Object[] args) {
        Object l = e.get();
        if (l == null) {
            entries.remove(e);
        } else if (l instanceof EventListener) {
            ((EventListener) l).onEvent(name, args);
        } else if (l instanceof EventCallback) {
            ((EventCallback) l).onEvent(name, args);
        } else if (l instanceof ChangeCallback) {
            ((ChangeCallback) l).onChanged(name, args);
        }
    }

    private static Entry find(Object listener, String name) {
        for (Iterator it = entries.iterator(); it.hasNext();) {
            Entry e = (Entry) it.next();
            if (e.get() == listener && e.name.equals(name)) {
                return e;
            }
        }
        return null;
    }

    private static boolean contains(String[] names, String name) {
        for (String n : names) {
            if (name.equals(n)) {
                return true;
            }
        }
        return false;
    }
}
