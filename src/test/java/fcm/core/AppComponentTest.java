package fcm.core;

import static org.junit.Assert.*;

import android.content.Context;

import base.ContextHolder;
import base.ProviderEntry;
import java.lang.reflect.Field;
import java.util.List;
import java.util.TreeSet;
import lazy.CachedValue;
import lazy.ValueSource;
import media.source.EntryBuilder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import platform.ContextModule;
import tasks.DelegateHolder;

@RunWith(RobolectricTestRunner.class)
public class AppComponentTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static AppComponent component(Context context) {
        return new AppComponent(new ContextModule(new ContextHolder(context)), new ComponentModule());
    }

    private ServiceGraph graph() {
        return new ServiceGraph(component(ctx), new di.Subcomponent());
    }

    private static TreeSet<Integer> cachedIds(Object owner) throws Exception {
        TreeSet<Integer> ids = new TreeSet<>();
        for (Field field : owner.getClass().getFields()) {
            Object value = field.get(owner);
            value = value instanceof DelegateHolder ? ((DelegateHolder) value).delegate : value;
            if (value instanceof CachedValue) {
                Object factory = ((CachedValue) value).factory;
                ids.add(factory instanceof ProviderEntry ? ((ProviderEntry) factory).id : ((EntryBuilder) factory).id);
            }
        }
        return ids;
    }

    private static void assertFailsNaming(int id, ValueSource source) {
        assertEquals("No binding in this program for id " + id,
                assertThrows(IllegalStateException.class, source::get).getMessage());
    }

    @Test
    public void providersCoverIdsZeroTo23() throws Exception {
        AppComponent component = component(ctx);
        TreeSet<Integer> ids = cachedIds(component);
        ids.add(component.launcherProvider.id);
        assertEquals(List.of(24, 0, 23), List.of(ids.size(), ids.first(), ids.last()));
    }

    @Test
    public void contextIsComputedOnceAndNoOtherBindingExists() {
        AppComponent component = component(ctx);
        assertSame(ctx, component.contextProvider.get());
        assertNull(((CachedValue) component.contextProvider).factory);
        assertSame(ctx, component.contextProvider.get());
        assertThrows(NullPointerException.class, component(null)::getContext);
        assertFailsNaming(4, component.launcherProvider);
        assertFailsNaming(0, component.sharedPrefsProvider);
    }

    @Test
    public void graphProvidersAreCachedOverIdsZeroTo17AndHoldersForward() throws Exception {
        ServiceGraph graph = graph();
        TreeSet<Integer> ids = cachedIds(graph);
        assertEquals(List.of(18, 0, 17), List.of(ids.size(), ids.first(), ids.last()));
        int[] calls = {0};
        ValueSource cached = lazy.Caching.cached(() -> ++calls[0]);
        assertEquals(List.of(1, 1, 1), List.of(cached.get(), cached.get(), calls[0]));
        assertFailsNaming(3, graph.taskQueue);
        assertFailsNaming(7, graph.listenerQueue);
        assertFailsNaming(8, graph.callbackQueue);
    }
}
