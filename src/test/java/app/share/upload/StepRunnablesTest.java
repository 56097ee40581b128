/*
 * Robolectric tests for the share screen's step runnables and for the ShareResult and
 * ProblemMapper helpers. Each test drives a ShareReceiverActivity started with a non-share intent
 * and runs a runnable directly on the test thread. It then checks the status text, the progress
 * bar, the toasts and whether the activity is finishing. Delayed closes are checked by advancing
 * the paused main looper to one millisecond before the expected time and then to the time itself.
 */
package app.share.upload;

import static app.share.upload.ShareProblem.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavelia.app.ShareReceiverActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StepRunnablesTest {
    private ShareReceiverActivity activity;

    @Before
    public void setUp() {
        activity = start();
    }

    private static ShareReceiverActivity start() {
        ShareReceiverActivity a = Robolectric.buildActivity(ShareReceiverActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get();
        // Drops the close that onCreate scheduled for a non-share intent.
        a.getWindow().getDecorView().getHandler().removeCallbacksAndMessages(null);
        return a;
    }

    private ViewGroup card() {
        // Walks from the content view to its first child, then to that child's first child. That
        // is the card, which holds the status text at index 2 and the progress bar at 3.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    private void assertStatus(String text, int progress) {
        assertEquals(text, ((TextView) card().getChildAt(2)).getText().toString());
        assertEquals(progress, ((ProgressBar) card().getChildAt(3)).getProgress());
    }

    private void assertClosesAfter(long ms, String toast) {
        // Stopping one millisecond short proves the close is not early, and the last millisecond
        // proves it lands exactly at ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms - 1));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(activity.isFinishing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStepCloseAndAuthCheck() {
        // Step 3 shows the authentication check at 25 percent without closing; step 0 finishes the
        // activity at once.
        new ShareStepRunnable(activity, 3).run();
        assertStatus("Checking authentication...", 25);
        assertFalse(activity.isFinishing());
        new ShareStepRunnable(activity, 0).run();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareStepErrors() {
        String[] messages = {"Could not share to QuaveLia.", "Could not read shared content."};
        for (int step = 1; step <= 2; step++) {
            // Each step gets a fresh activity because the previous one has been closed.
            activity = start();
            new ShareStepRunnable(activity, step).run();
            assertClosesAfter(1200, messages[step - 1]);
        }
    }

    @Test
    public void progressAndFileSizeError() {
        // A fraction of 0.5 sets the bar to 50, so progress is the fraction of 100.
        new ProgressRunnable(activity, "Uploading a.txt...", 0.5f).run();
        assertStatus("Uploading a.txt...", 50);
        new FileSizeErrorRunnable(activity, 80).run();
        assertEquals("File too large (80MB). Max 75MB.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareResultSteps() {
        // Each row holds the success count, the failure count and the close delay in ms. Of these
        // rows, only the one with successes and no failures closes after 700 ms; the others close
        // after 1800.
        int[][] counts = {{1, 0, 700}, {0, 0, 1800}, {2, 1, 1800}};
        for (int[] c : counts) {
            activity = start();
            String message = "result " + c[0] + "/" + c[1];
            new ShareResultRunnable(activity, new ShareResult(c[0], c[1], message, null, null), 0).run();
            assertStatus(message, 100);
            // The message is not yet a toast while the result is shown; it becomes one when the
            // activity closes.
            assertNotEquals(message, ShadowToast.getTextOfLatestToast());
            assertClosesAfter(c[2], message);
        }
    }

    @Test
    public void shareResultValue() {
        ShareResult full = new ShareResult(1, 2, "m", TOO_LARGE, "f");
        ShareResult[] others = {
            new ShareResult(9, 2, "m", TOO_LARGE, "f"),
            new ShareResult(1, 9, "m", TOO_LARGE, "f"),
            new ShareResult(1, 2, "x", TOO_LARGE, "f"),
            new ShareResult(1, 2, "m", null, "f"),
            new ShareResult(1, 2, "m", TOO_LARGE, null)};
        ShareResult same = new ShareResult(1, 2, "m", TOO_LARGE, "f");
        assertEquals(full, same);
        assertEquals(full.hashCode(), same.hashCode());
        for (ShareResult other : others) {
            assertNotEquals(full, other);
        }
        assertNotEquals(full, "m");
        ShareResult empty = new ShareResult(1, "m", null);
        // The three-argument form with 1, "m" and null gives success 0, failure 1 and both
        // trailing fields null.
        assertEquals(new ShareResult(0, 1, "m", null, null), empty);
        // toString lists all five fields in constructor order.
        assertEquals("Result(successCount=1, failureCount=2, message=m, problem=TOO_LARGE, failedFileName=f)", full.toString());
        assertEquals("Result(successCount=0, failureCount=1, message=m, problem=null, failedFileName=null)", empty.toString());
    }

    @Test
    public void problemFromStatusCode() {
        int[] codes = {401, 403, 413, 426, 429, 500};
        // 403 and 426 both map to NEEDS_APP; 500 gives FAILED.
        ShareProblem[] expected = {SIGNED_OUT, NEEDS_APP, TOO_LARGE, NEEDS_APP, DAILY_LIMIT, FAILED};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(expected[i], ProblemMapper.fromStatusCode(codes[i]));
        }
    }
}
