package app.share.upload;

import android.widget.Toast;

import com.quavelia.app.ShareReceiverActivity;

// Step 0 shows the final result and schedules step 1, which shows it as a toast and closes the screen.
public final class ShareResultRunnable implements Runnable {
    public final ShareResult finalResult;
    public final int step;
    public final ShareReceiverActivity activity;

    public ShareResultRunnable(ShareReceiverActivity shareReceiverActivity, ShareResult shareResult, int step) {
        this.step = step;
        this.activity = shareReceiverActivity;
        this.finalResult = shareResult;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean allSucceeded = false;
        switch (this.step) {
            case 0: {
                this.activity.setStatus(this.finalResult.message, 1.0f);
                // Full success needs at least one success and no failures, so 0 successes with 0
                // failures does not count.
                if (this.finalResult.successCount > 0 && this.finalResult.failureCount == 0) {
                    allSucceeded = true;
                }
                // Full success closes after 700 ms and anything else after 1800 ms. The follow-up
                // step 1 is posted on the window's decor view.
                this.activity.getWindow().getDecorView().postDelayed(new ShareResultRunnable(this.activity, this.finalResult, 1), allSucceeded ? 700L : 1800L);
                return;
            }
            default: {
                // The toast is created from the activity before finish() runs.
                Toast.makeText(this.activity, this.finalResult.message, Toast.LENGTH_SHORT).show();
                this.activity.finish();
                return;
            }
        }
    }
}
