/*
 * Runnable that reports an oversized shared file on the activity: run builds the text from sizeMb,
 * so 80 gives "File too large (80MB). Max 75MB.", and hands it to showToastAndFinish.
 */
package app.share.upload;

import com.quavelia.app.ShareReceiverActivity;

public final class FileSizeErrorRunnable implements Runnable {
    public final ShareReceiverActivity activity;
    public final long sizeMb;

    public FileSizeErrorRunnable(ShareReceiverActivity shareReceiverActivity, long sizeMb) {
        this.activity = shareReceiverActivity;
        this.sizeMb = sizeMb;
    }

    @Override // java.lang.Runnable
    public final void run() {
        StringBuilder sb = new StringBuilder("File too large (");
        sb.append(this.sizeMb);
        sb.append("MB). Max 75MB.");
        this.activity.showToastAndFinish(sb.toString());
    }
}
