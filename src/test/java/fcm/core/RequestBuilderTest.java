/*
 * Tests the unrelated operations gathered in RequestBuilder: AES-HMAC parameter building, event
 * records, tint colours and drawables, media period lookup and track selection, channel draining
 * and small helpers. Its public fields carry a different kind of value in each test, so each test
 * writes the ones it needs before calling; JUnit makes a new instance per test, so b starts empty
 * each time. The helpers fill those fields, pass a fresh Period to the lookup, and fill a channel
 * whose flushed lists are recorded.
 */
package fcm.core;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.ContextThemeWrapper;

import channels.BufferedChannel;
import collect.FixedList;
import collect.FixedMap;
import containers.ArrayDequeList;
import crypto.HashOption;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import media.common.Period;
import media.common.Timeline;
import media.player.PlayerImpl;
import media.source.PeriodKey;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import tasks.TaskResult;
import widget.DrawableManager;

@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {
    // 3000 ms is 2_000_000 us into the period, so the next group is 1.
    private static final Timeline TIMELINE = new Timeline(new Period("a", 1_000_000L, 1_500_000L, 2_500_000L, 8_000_000L));
    /**
     * The new timeline passed to updateTrackSelection, with periods a and c.
     */
    private static final Timeline NOW = new Timeline(new Period("a", 0), new Period("c", 0));
    /**
     * A player that is not in an ad, 3000 ms into TIMELINE's period a.
     */
    private static final PlayerImpl CONTENT = new PlayerImpl(TIMELINE, 0, false, 3000, -1, -1);
    private static final int ENABLED = android.R.attr.state_enabled;
    /**
     * A themed context, so the colour and drawable lookups resolve against AppTheme.
     */
    private final Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), com.quavelia.app.R.style.AppTheme);
    private final RequestBuilder b = new RequestBuilder();

    /**
     * Passes a new Period on every call.
     */
    private static PeriodKey find(PlayerImpl player, FixedList queue, PeriodKey fallback) {
        return RequestBuilder.findMatchingPeriod(player, queue, fallback, new Period());
    }

    /**
     * The two middle arguments are -1 here, where the ad key in findMatchingPeriod sets them to 0
     * and 1.
     */
    private static PeriodKey key(Object uid, int nextGroupIndex) {
        return new PeriodKey(uid, -1, -1, nextGroupIndex);
    }

    /**
     * Sets the queue and the playing, reading and loading keys, runs updateTrackSelection with
     * NOW, and returns the map it leaves in ivSize.
     */
    private FixedMap update(FixedList queue, PeriodKey playing, PeriodKey reading, PeriodKey loading) {
        b.hmacKeySize = queue;
        b.hashType = playing;
        b.variant = reading;
        b.tagSize = loading;
        b.updateTrackSelection(NOW);
        return (FixedMap) b.ivSize;
    }

    /**
     * The channel is filled before draining, the buffer starts empty, and each list flushed to the
     * callback is added to calls.
     */
    private static RequestBuilder drainer(List<List> calls, Object... elements) {
        RequestBuilder r = new RequestBuilder();
        BufferedChannel channel = new BufferedChannel();
        Arrays.stream(elements).forEach(channel::offer);
        r.hashType = channel;
        r.variant = new ArrayDequeList();
        r.hmacKeySize = (functions.ListCallback) calls::add;
        return r;
    }

    private static int color(ColorStateList list, int... states) {
        // 1 is the fallback colour, returned when no entry of the list fits the states.
        return list.getColorForState(states, 1);
    }

    private static String message(ThrowingRunnable runnable) {
        return assertThrows(Exception.class, runnable).getMessage();
    }

    @Test
    public void aesHmacParams() throws Throwable {
        for (ThrowingRunnable bad : new ThrowingRunnable[] {() -> b.setAesKeySize(15), () -> b.setAesKeySize(20),
                () -> b.setAesKeySize(33), () -> b.setHmacKeySize(15), () -> b.setIvSize(11), () -> b.setIvSize(17),
                () -> b.setTagSize(9)}) {
            // AES key sizes 15, 20 and 33, HMAC key 15, iv 11 and 17 and tag 9 are all refused by
            // the setters; the values set below pass.
            assertThrows(GeneralSecurityException.class, bad);
        }
        ThrowingRunnable[] sets = {() -> { b.setAesKeySize(16); b.setAesKeySize(24); b.setAesKeySize(32); },
            () -> b.setHmacKeySize(16), () -> { b.setIvSize(16); b.setIvSize(12); },
            () -> { b.setTagSize(10); b.setTagSize(21); }, () -> b.hashType = HashOption.SHA1, () -> b.variant = HashOption.SHA512};
        String[] names = {"AES key size", "HMAC key size", "iv size", "tag size", "hash type", "variant"};
        // Each step first checks that building names the first field still unset, then sets it, so
        // the six fields are required in the order of names.
        for (int i = 0; i < 6; i++) {
            assertEquals(names[i] + " is not set", message(b::buildAesParams));
            sets[i].run();
        }
        // setTagSize took 21, but building checks it against the hash: SHA1 allows at most 20
        // bytes.
        assertEquals("Invalid tag size in bytes 21; can be at most 20 bytes for SHA1", message(b::buildAesParams));
        b.setTagSize(20);
        var p = b.buildAesParams();
        // The last value set wins: AES 32, iv 12, tag 20.
        assertEquals(List.of(32, 16, 12, 20, HashOption.SHA512, HashOption.SHA1),
                List.of(p.aesKeySize, p.hmacKeySize, p.ivSize, p.tagSize, p.variant, p.hashType));
    }

    @Test
    public void eventRecord() {
        // putAutoMetadata throws until variant holds a map to put into.
        assertThrows(IllegalStateException.class, () -> b.putAutoMetadata("k", "v"));
        String missing = "Missing required properties:";
        // code is absent from the list of missing properties, so the record builds without it.
        assertEquals(missing + " transportName encodedPayload eventMillis uptimeMillis autoMetadata", message(b::buildMessage));
        b.keySize = "cct";
        b.hashType = 6L;
        // keySize fills transportName and hashType fills uptimeMillis, so those two drop from the
        // message.
        assertEquals(missing + " encodedPayload eventMillis autoMetadata", message(b::buildMessage));
        b.variant = new HashMap<>();
        b.putAutoMetadata("k", "v");
        b.ivSize = new transport.EncodedPayload();
        b.tagSize = 5L;
        b.hmacKeySize = 7;
        var r = b.buildMessage();
        // The fields map as keySize to transportName, hmacKeySize to code, ivSize to
        // encodedPayload, tagSize to eventMillis, hashType to uptimeMillis and variant to
        // autoMetadata.
        assertEquals(List.of("cct", 7, b.ivSize, 5L, 6L, Map.of("k", "v")),
                List.of(r.transportName, r.code, r.encodedPayload, r.eventMillis, r.uptimeMillis, r.autoMetadata));
    }

    @Test
    public void tintLists() {
        var list = RequestBuilder.createColorStateList(ctx, Color.WHITE);
        // With no states the list gives the first colour; enabled with pressed or focused gives
        // the second.
        assertEquals(List.of(0x42B0BEC5, 0xFFBFBFBF, 0xFFBFBFBF),
                List.of(color(list), color(list, ENABLED, android.R.attr.state_pressed), color(list, ENABLED, android.R.attr.state_focused)));
        // These arrays are id sets: id 2, in the first two sets, takes the first set's colour, and
        // id 3, in the last two, takes the second set's, so the sets are tried in order and the
        // first that holds the id wins.
        b.hmacKeySize = new int[] {1, 2};
        b.hashType = new int[] {2, 3};
        b.variant = new int[] {3, 4};
        int[][] defaults = {{0x7f080014, 0xFF6D4C41}, {0x7f080042, 0xFFF4511E}, {0x7f08003d, 0xFF757575},
            {0x7f08003e, 0xFF757575}, {0x7f08003a, 0xFFD81B60}, {0x7f080008, 0xFFB0BEC5}, {0x7f080002, 0},
            {0x7f080007, 0xFF1E6FD9}, {0x7f080041, 0xFFECEFF1}, {1, 0xFF546E7A}, {2, 0xFF546E7A},
            {3, 0xFF00897B}, {4, 0xFF3949AB}};
        for (int[] d : defaults) {
            assertEquals("id " + d[0], d[1], b.getColorStateList(ctx, d[0]).getDefaultColor());
        }
        // An id that is neither a known drawable nor in the three sets gives no list.
        assertNull(b.getColorStateList(ctx, 5));
        var thumb = b.getColorStateList(ctx, 0x7f080041);
        // The thumb list is the partly transparent colour with no states and another colour when
        // enabled and checked.
        assertEquals(List.of(0x42ECEFF1, 0xFF43A047), List.of(color(thumb), color(thumb, ENABLED, android.R.attr.state_checked)));
    }

    @Test
    public void setTintDrawable() {
        var tinted = ctx.getDrawable(0x7f08003f);
        // A second drawable from the same resource checks that tinting one does not reach the
        // other.
        var other = ctx.getDrawable(0x7f08003f);
        RequestBuilder.setTintDrawable(tinted, Color.RED, null);
        // assertSame shows DrawableManager returns the same filter object for the same colour and
        // mode, and that a null mode applies SRC_IN.
        assertSame(DrawableManager.getColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), tinted.getColorFilter());
        assertNull(other.getColorFilter());
        RequestBuilder.setTintDrawable(tinted, Color.RED, PorterDuff.Mode.MULTIPLY);
        assertSame(DrawableManager.getColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY), tinted.getColorFilter());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void progressDrawable() {
        // NATIVE graphics gives real bitmaps, so the bottom-right pixel of each layer can be read.
        int size = ctx.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        var layers = RequestBuilder.createProgressDrawable(new DrawableManager(), ctx, android.R.dimen.app_icon_size);
        int[] ids = {android.R.id.background, android.R.id.secondaryProgress, android.R.id.progress};
        int[] colors = {0xFFDADCE0, 0xFF1E6FD9, 0xFFDADCE0};
        for (int i = 0; i < 3; i++) {
            assertEquals(ids[i], layers.getId(i));
            assertEquals(colors[i], ((BitmapDrawable) layers.getDrawable(i)).getBitmap().getPixel(size - 1, size - 1));
        }
    }

    @Test
    public void findMatchingPeriod() {
        PeriodKey ad = new PeriodKey("a", 0, 1, -1);
        PeriodKey match = key("a", 1);
        // Queue order matters: b has the wrong uid, next group 2 and -1 do not fit, ad is an ad
        // key, so match is the first fit and the equal key after it is never returned.
        FixedList queue = new FixedList(key("b", 1), key("a", 2), key("a", -1), ad, match, key("a", 1));
        assertSame(match, find(CONTENT, queue, null));
        // A player in ad group 0, ad 1, finds the ad key instead.
        assertSame(ad, find(new PlayerImpl(TIMELINE, 0, true, 3000, 0, 1), queue, null));
        // The fallback is returned only when the queue is empty and it fits the player; a
        // non-empty queue without a fit gives null even with a fitting fallback.
        assertSame(match, find(CONTENT, new FixedList(), match));
        assertNull(find(CONTENT, new FixedList(key("b", 1)), match));
        assertNull(find(CONTENT, new FixedList(), key("a", 2)));
    }

    @Test
    public void updateTrackSelection() {
        Timeline old = new Timeline(new Period("b", 0));
        PeriodKey a = key("a", 0), o = key("b", 0), c = key("c", 0), x = key("x", 0);
        b.ivSize = new FixedMap(Map.of(o, old));
        // The map starts as o mapped to old: the playing key a gets NOW, the reading key o keeps
        // old, and the loading key x gets nothing.
        FixedMap map = update(new FixedList(), a, o, x);
        assertEquals(Arrays.asList(NOW, old, null), Arrays.asList(map.get(a), map.get(o), map.get(x)));
        // With o and a queued, playing c and loading a, a gets NOW, o keeps old and c gets
        // nothing; loading c instead gives c the NOW timeline.
        map = update(new FixedList(o, a), c, o, a);
        assertEquals(Arrays.asList(NOW, old, null), Arrays.asList(map.get(a), map.get(o), map.get(c)));
        assertSame(NOW, update(new FixedList(o, a), c, o, c).get(c));
        // Keys that repeat across playing, reading and loading must not throw; nothing else is
        // checked.
        for (PeriodKey[] k : new PeriodKey[][] {{a, a, a}, {a, c, a}, {a, c, c}}) {
            update(new FixedList(), k[0], k[1], k[2]);
        }
    }

    @Test
    public void drainAndFlush() {
        List<List> calls = new ArrayList<>();
        RequestBuilder.drainAndFlush(drainer(calls, "x", "y"), null);
        // Both elements are flushed together as one list.
        assertEquals(List.of(List.of("x", "y")), calls);
        RequestBuilder closed = drainer(calls, "z");
        ((BufferedChannel) closed.hashType).close(null, false);
        // Once the channel is closed, draining flushes nothing, and an empty channel flushes
        // nothing either; the final size check proves both.
        RequestBuilder.drainAndFlush(closed, null);
        RequestBuilder.drainAndFlush(drainer(calls), null);
        IOException boom = new IOException();
        // createFailure puts a failed Result holding boom into the channel after x.
        RequestBuilder failing = drainer(calls, "x", kotlin.ResultKt.createFailure(boom));
        // The failure is rethrown as the same exception, and x ahead of it is not flushed, which
        // leaves calls at one list.
        assertSame(boom, assertThrows(IOException.class, () -> RequestBuilder.drainAndFlush(failing, null)));
        assertEquals(1, calls.size());
    }

    @Test
    public void containsIntAndConstructors() {
        assertTrue(RequestBuilder.containsInt(3, new int[] {1, 3}));
        assertFalse(RequestBuilder.containsInt(2, new int[] {1, 3}));
        // With a null first argument, keySize and hmacKeySize become empty sets, the two strings
        // go to ivSize and tagSize, and hashType takes AuthDefaults.DEFAULT.
        RequestBuilder r = new RequestBuilder(null, "first", "second");
        assertEquals(List.of(Set.of(), Set.of(), "first", "second", auth.AuthDefaults.DEFAULT),
                List.of(r.keySize, r.hmacKeySize, r.ivSize, r.tagSize, r.hashType));
    }

    @Test
    public void applyDefaultHandler() throws Exception {
        // A successful task passes its result through unchanged.
        assertEquals("x", b.applyDefaultHandler(TaskResult.forResult("x")).await());
        IOException boom = new IOException();
        TaskResult failed = b.applyDefaultHandler(app.support.util.TaskUtils.forException(boom));
        // A failed task's await throws with the original exception as cause.
        assertSame(boom, assertThrows(Exception.class, failed::await).getCause());
    }
}
