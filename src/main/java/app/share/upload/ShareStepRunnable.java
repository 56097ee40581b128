/*
 * Captures the activity and an integer step at construction and, when run, calls exactly one of
 * finish, showToastAndFinish with a fixed message, or setStatus.
 */
package app.share.upload;

import com.quavelia.app.ShareReceiverActivity;

// Runs one step of the share screen: 0 closes it, 1 and 2 report an error, anything else shows the auth check.
public final class ShareStepRunnable implements Runnable {
    public final int step;
    public final ShareReceiverActivity activity;

    public ShareStepRunnable(ShareReceiverActivity shareReceiverActivity, int step) {
        this.step = step;
        this.activity = shareReceiverActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.step) {
            case 0: {
                this.activity.finish();
                break;
            }
            case 1: {
                this.activity.showToastAndFinish("Could not share to QuaveLia.");
                break;
            }
            case 2: {
                this.activity.showToastAndFinish("Could not read shared content.");
                break;
            }
            // Any code outside 0 to 2, such as 3 or -1, lands here; it sets progress to 0.25 with
            // the auth-check text and leaves the screen open.
            default: {
                this.activity.setStatus("Checking authentication...", 0.25f);
                break;
            }
        }
    }
}
