/*
 * Sends events through one facade and receives them through another, across Events, EventBus,
 * EventLog, EventNotifier and BroadcastUtils. A Recorder writes each event as its name followed by
 * its argument list, such as "t.download[task]", and notes the thread it ran on. The first test
 * shows that a send from a worker thread arrives only once the main looper is idled, and that
 * unregister stops delivery. The second shows log, publish and broadcast sends arriving with no
 * idle, and the third shows that registerOnHandler delivers on the handler's own thread.
 */
package tiny.lib.misc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The one event bus: sent through one facade, received through another, on the right thread. */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /** Records the events it gets and the thread of the last one. */
    static class Recorder implements EventListener, EventCallback, ChangeCallback {
        final List got = new ArrayList();
        /**
         * volatile because the handler test writes it on the worker thread and reads it on the
         * test thread.
         */
        volatile Thread thread;
        /**
         * Counted down on each event; only the handler test awaits it, since that delivery happens
         * on another thread.
         */
        final CountDownLatch latch = new CountDownLatch(1);

        /**
         * Both callback types share one path, so every facade is recorded the same way.
         */
        public void onEvent(String name, Object... args) {
            onChanged(name, args);
        }

        public void onChanged(String name, Object... args) {
            got.add(name + Arrays.asList(args));
            thread = Thread.currentThread();
            latch.countDown();
        }
    }

    @Test
    public void offMainSendReachesMainThreadListenerOfAnotherFacade() throws Exception {
        Recorder r = new Recorder();
        EventBus.register(r, "t.download");
        Thread sender = new Thread(new Runnable() {
            public void run() {
                Events.send("t.download", "task");
            }
        });
        sender.start();
        // join ensures the send has finished before checking that nothing has arrived yet.
        sender.join();
        assertTrue(r.got.isEmpty());
        // Idling the main looper runs the posted delivery, and only then is the event recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("t.download[task]"), r.got);
        assertSame(Looper.getMainLooper().getThread(), r.thread);

        EventBus.unregister(r);
        // After unregister, a new send followed by idle leaves the list at one entry.
        Events.send("t.download", "again");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, r.got.size());
    }

    @Test
    public void logPublishAndBroadcastsReachTheirSubscribers() {
        Recorder activated = new Recorder();
        EventBus.register(activated, "t.activated");
        // A log call reaches a listener registered under its name at once, with an empty argument
        // list.
        EventLog.log("t.activated");
        assertEquals(Arrays.asList("t.activated[]"), activated.got);
        EventBus.unregister(activated);

        Recorder renderer = new Recorder();
        EventBus.subscribe(renderer, "t.bg", "t.mount");
        // Dropping t.mount keeps t.bg, so the fire on t.mount is missed and only the publish is
        // recorded.
        EventBus.unsubscribe(renderer, new String[] {"t.mount"});
        EventNotifier.fire("t.mount");
        EventBus.publish("t.bg", true);
        assertEquals(Arrays.asList("t.bg[true]"), renderer.got);
        EventBus.unsubscribe(renderer, "t.bg");

        Recorder pref = new Recorder();
        BroadcastUtils.register(pref, "t.location");
        // The string "sender" is the event's argument, recorded as "t.location[sender]".
        BroadcastUtils.send("t.location", "sender");
        assertEquals(Arrays.asList("t.location[sender]"), pref.got);
    }

    @Test
    public void registerOnHandlerDeliversThroughThatHandler() throws Exception {
        Recorder r = new Recorder();
        WorkerHandler worker = WorkerThread.getHandler();
        Events.registerOnHandler(r, worker, "t.mounted");
        Events.fire("t.mounted", "intent");
        // Waits up to five seconds for the worker to run the callback; the handler's looper thread
        // must be the one noted.
        assertTrue(r.latch.await(5, TimeUnit.SECONDS));
        assertSame(worker.getLooper().getThread(), r.thread);
        EventBus.unregister(r);
    }
}
