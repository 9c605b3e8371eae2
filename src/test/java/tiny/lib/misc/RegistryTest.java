/*
 * Registers bindings through Globals and LibUtils and reads them back through AppContext,
 * ClassResolver, IntentUtils, ContextUtils and App, so every facade is checked against the same
 * registrations. Three kinds of binding are covered: an instance, a base class mapped to a
 * subclass for component names, and a lazily built implementation. For a type never registered,
 * lookups give null and resolve returns the type itself; a missing property falls back to the
 * given default.
 */
package tiny.lib.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tiny.lib.misc.utils.IntentUtils;

/** The one registry: what one facade registers, the others find; the unknown gives null. */
@RunWith(RobolectricTestRunner.class)
public class RegistryTest {

    interface Service {}

    static class ServiceImpl implements Service {}

    static class BaseScreen extends Activity {}

    static class RealScreen extends BaseScreen {}

    interface Tracker {}

    static class TrackerImpl implements Tracker {
        /**
         * Private, so the lookups below show that the registry can still build it.
         */
        private TrackerImpl() {}
    }

    interface Unregistered {}

    @Test
    public void registrationsThroughOneFacadeAreFoundThroughTheOthers() {
        Service service = new ServiceImpl();
        Globals.register(Service.class, service);
        assertSame(service, AppContext.getService(Service.class));
        assertSame(service, AppContext.getComponent(Service.class));

        // Mapping a base activity to a subclass makes resolved classes, intents and component
        // names all point at the subclass.
        Globals.register(BaseScreen.class, RealScreen.class);
        assertEquals(RealScreen.class, ClassResolver.resolve(BaseScreen.class));
        assertEquals(RealScreen.class.getName(), IntentUtils.create(BaseScreen.class).getComponent().getClassName());
        assertEquals(RealScreen.class.getName(), ContextUtils.getComponentClassName(BaseScreen.class));

        // a lazy binding with a private constructor: made once for lookups, anew by createInstance
        LibUtils.registerImplementation(Tracker.class, TrackerImpl.class);
        Object tracker = AppContext.getComponent(Tracker.class);
        assertTrue(tracker instanceof TrackerImpl);
        assertSame(tracker, AppContext.getService(Tracker.class));
        Object fresh = App.createInstance(Tracker.class);
        assertTrue(fresh instanceof TrackerImpl && fresh != tracker);

        assertNull(AppContext.getComponent(Unregistered.class));
        assertNull(AppContext.getService(Unregistered.class));
        // An unmapped class resolves to itself rather than to null.
        assertEquals(Unregistered.class, ClassResolver.resolve(Unregistered.class));
        assertEquals("def", LibContext.getProperty("no.such.key", "def"));
    }
}
