/*
 * Checks the bindings that AppComponent serves: the context provider returns the very context
 * handed to ContextModule, while the other providers, including ServiceGraph's taskQueue, throw
 * IllegalStateException whose message names the binding id.
 */
package fcm.core;

import static org.junit.Assert.*;

import android.content.Context;

import base.ContextHolder;
import lazy.ValueSource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import platform.ContextModule;

@RunWith(RobolectricTestRunner.class)
public class AppComponentTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static AppComponent component(Context context) {
        return new AppComponent(new ContextModule(new ContextHolder(context)), new ComponentModule());
    }

    /**
     * The message is compared in full, so a wrong id fails the test as much as a missing
     * exception.
     */
    private static void assertFailsNaming(int id, ValueSource source) {
        assertEquals("No binding in this program for id " + id,
                assertThrows(IllegalStateException.class, source::get).getMessage());
    }

    @Test
    public void contextComesFromItsModuleAndNoOtherBindingExists() {
        AppComponent component = component(ctx);
        assertSame(ctx, component.contextProvider.get());
        // A component built around a null context throws NullPointerException from getContext
        // rather than returning null.
        assertThrows(NullPointerException.class, component(null)::getContext);
        assertFailsNaming(4, component.launcherProvider);
        assertFailsNaming(0, component.sharedPrefsProvider);
    }

    @Test
    public void graphHolderForwardsToItsProvider() {
        assertFailsNaming(3, new ServiceGraph(component(ctx), new di.Subcomponent()).taskQueue);
    }
}
