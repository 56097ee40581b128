/*
 * Immutable outcome of a share attempt: success and failure counts, the message shown to the user,
 * an optional ShareProblem and an optional failed file name. equals, hashCode and toString cover
 * all five fields, so results with equal fields compare equal. ShareResultRunnable shows message
 * as status and toast, and treats successCount above 0 with failureCount 0 as full success,
 * choosing the shorter delay.
 */
package app.share.upload;

import app.support.text.TextFormat;

import kotlin.jvm.internal.Intrinsics;

public final class ShareResult {
    public final String failedFileName;
    public final int failureCount;
    public final String message;
    public final ShareProblem problem;
    public final int successCount;

    public ShareResult(int successCount, int failureCount, String message, ShareProblem problem, String failedFileName) {
        // message must be non-null, while problem and failedFileName may be null.
        Intrinsics.checkNotNullParameter(message, "message");
        this.successCount = successCount;
        this.failureCount = failureCount;
        this.message = message;
        this.problem = problem;
        this.failedFileName = failedFileName;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ShareResult)) {
            return false;
        }
        ShareResult shareResult = (ShareResult) obj;
        return this.successCount == shareResult.successCount && this.failureCount == shareResult.failureCount && Intrinsics.areEqual(this.message, shareResult.message) && this.problem == shareResult.problem && Intrinsics.areEqual(this.failedFileName, shareResult.failedFileName);
    }

    @Override
    public final int hashCode() {
        // Folds the fields in constructor order with the usual multiplier 31; a null problem or
        // file name adds 0, matching the null-tolerant comparisons in equals.
        int hash = Integer.hashCode(this.successCount) * 31;
        hash = (Integer.hashCode(this.failureCount) + hash) * 31;
        hash = (this.message.hashCode() + hash) * 31;
        ShareProblem shareProblem = this.problem;
        hash = (hash + (shareProblem == null ? 0 : shareProblem.hashCode())) * 31;
        String fileName = this.failedFileName;
        return hash + (fileName != null ? fileName.hashCode() : 0);
    }

    @Override
    public final String toString() {
        StringBuilder sb = TextFormat.builderOf("Result(successCount=", this.successCount, ", failureCount=", this.failureCount, ", message=");
        sb.append(this.message);
        sb.append(", problem=");
        sb.append(this.problem);
        sb.append(", failedFileName=");
        sb.append(this.failedFileName);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Shortcut for failures with no successes and no file name, so (2, msg, FAILED) equals (0, 2,
     * msg, FAILED, null).
     */
    public ShareResult(int failureCount, String message, ShareProblem problem) {
        this(0, failureCount, message, problem, null);
    }
}
