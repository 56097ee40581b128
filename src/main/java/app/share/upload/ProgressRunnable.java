/*
 * Carries one progress update to the share screen: the message and fraction captured at
 * construction, where the constructor takes message before fraction, are passed unchanged to
 * setStatus when the runnable executes.
 */
package app.share.upload;

import com.quavelia.app.ShareReceiverActivity;

public final class ProgressRunnable implements Runnable {
    public final ShareReceiverActivity activity;
    public final float fraction;
    public final String message;

    public ProgressRunnable(ShareReceiverActivity shareReceiverActivity, String message, float fraction) {
        this.activity = shareReceiverActivity;
        this.message = message;
        this.fraction = fraction;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.setStatus(this.message, this.fraction);
    }
}
