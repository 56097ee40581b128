/*
 * Runs one share from start to end inside a Robolectric test method, with every input taken from
 * system properties. share saves the tokens, registers SharedFilesProvider and turns each listed
 * path into a content URI, then builds the SEND or SEND_MULTIPLE intent with shareIntent.
 * watchStatus has to be registered before ShareReceiverActivity is built, so the screen's status
 * line is seen from creation on. runUntilFinished then steps the main looper until the screen
 * finishes or a minute passes. After that the method prints the posted notifications and the ids
 * ShareStore recorded.
 */
package com.quavelia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.TextView;

import app.share.upload.ShareStore;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the share screen under Robolectric, its host here, with a share from the command line
 * (README: "Start the share screen"). It does the host's part only: saves the signed-in tokens as
 * the main app would, hands the share intent and the sharing app's files to the screen, and runs
 * the main looper until the screen finishes, printing what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public final class ShareLauncher {
    @Test
    public void share() {
        Application app = RuntimeEnvironment.getApplication();
        // share.access falls back to an empty string when it is unset, while share.refresh has no
        // default and can be passed on as null.
        ShareStore.INSTANCE.saveTokens(app, System.getProperty("share.access", ""), System.getProperty("share.refresh"));
        // Registered before the activity is built, so the screen can query and open the content
        // URIs it is handed.
        SharedFilesProvider.register();
        ArrayList<Uri> uris = new ArrayList<>();
        // An unset property splits into a single empty string, which the check below skips; empty
        // entries are skipped the same way, so "a.txt,,b.png" gives two URIs.
        for (String path : System.getProperty("share.files", "").split(",")) {
            if (!path.isEmpty()) {
                // Relative paths are first resolved against the working directory, because uriFor
                // puts the path directly after the authority.
                uris.add(SharedFilesProvider.uriFor(new File(path).getAbsoluteFile()));
            }
        }
        Intent intent = shareIntent(System.getProperty("share.text"), uris);
        // Registered before buildActivity, so the post-create callback fires for this screen.
        watchStatus(app, line -> System.out.println("status: " + line));
        // setup drives the screen through create, start and resume, so whatever onCreate starts is
        // already running when this returns.
        ShareReceiverActivity activity = Robolectric.buildActivity(ShareReceiverActivity.class, intent).setup().get();
        runUntilFinished(activity);
        // Read only after the loop, so it prints just the notifications still active when the
        // screen finished or the minute ran out.
        for (StatusBarNotification posted : shadowOf(app.getSystemService(NotificationManager.class)).getActiveNotifications()) {
            Notification notification = posted.getNotification();
            System.out.println("notification " + posted.getTag() + ": " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " - " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        System.out.println("recorded ids: " + ShareStore.INSTANCE.getUploadedIds(app));
    }

    /**
     * Passes on each status line the share screen shows, from right after its onCreate.
     */
    public static void watchStatus(Application app, Consumer<CharSequence> onStatus) {
        // The upload starts in onCreate, so the status line is watched from right after it.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
                // Depends on the screen's layout: the third child of the first child of the
                // content root's first child must be the status TextView, or the cast or a null
                // child fails.
                TextView status = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(2);
                // Reports the text that onCreate already set, because the watcher added next only
                // sees later changes.
                onStatus.accept(status.getText());
                status.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Copied to a String because the Editable keeps changing with later edits.
                        onStatus.accept(s.toString());
                    }
                });
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * SEND with the text or one file, SEND_MULTIPLE with several files.
     */
    public static Intent shareIntent(String text, ArrayList<Uri> uris) {
        Intent intent = new Intent(uris.size() > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        intent.setType(uris.isEmpty() ? "text/plain" : "*/*");
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        // With no URIs, EXTRA_STREAM is left out; one URI goes as a single Uri and several go as a
        // list, matching the action chosen above.
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else if (uris.size() > 1) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        return intent;
    }

    /**
     * Runs the main looper, with its clock, until the screen finishes; prints each new toast.
     */
    public static void runUntilFinished(Activity activity) {
        int toasts = 0;
        // A wall-clock limit of 60 s, so a screen that never finishes still lets the run end, with
        // no message.
        long deadline = System.currentTimeMillis() + 60_000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            // Advances the main looper's clock by 50 ms and runs everything that is due, so
            // delayed posts and timeouts fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Only the latest text is printed, so when two toasts appear within one step the
            // earlier one is lost.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                // Each pass also waits 10 ms of real time.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller and stops waiting early.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
