/*
 * User-facing reasons an upload can fail, each holding the sentence shown to the user.
 * ProblemMapper, exposed as Companion, maps 401, 403, 413, 426 and 429 to constants and any other
 * status to FAILED; ShareStore uses getMessage as notification text and name() in the notification
 * tag.
 */
package app.share.upload;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ShareProblem {
    SIGNED_OUT("You're signed out. Open QuaveLia and sign in, then try again."),
    NEEDS_APP("Open QuaveLia to continue, then try again."),
    TOO_LARGE("It's over the 75 MB limit."),
    DAILY_LIMIT("You've reached today's usage limit."),
    OFFLINE("You're offline. Try again once you're connected."),
    UNREADABLE("QuaveLia couldn't read what was shared."),
    FAILED("Something went wrong. Try again in a moment.");

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    public static final ProblemMapper Companion = new ProblemMapper();
    private final String message;

    ShareProblem(String message) {
        this.message = message;
    }

    public final String getMessage() {
        return this.message;
    }
}
