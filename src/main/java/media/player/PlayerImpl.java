/*
 * An immutable snapshot of playback state, built from six constructor values and read back through
 * getters. The values are stored as given: nothing checks currentPeriodIndex against the timeline,
 * or that groupIndex and indexInGroup are -1 when no ad is playing. The position is in
 * milliseconds while Period times are in microseconds, so comparing them needs a factor of 1000.
 */
package media.player;

import media.common.Player;
import media.common.Timeline;

/**
 * Where the player is: its timeline, period, position and the ad it plays, if any.
 */
public final class PlayerImpl implements Player {
    private final Timeline timeline;
    private final int currentPeriodIndex;
    private final boolean playingAd;
    private final long positionMs;
    private final int groupIndex;
    /**
     * Together with groupIndex it picks one ad; for example, group 1 with index 0 is the first ad
     * of the second group.
     */
    private final int indexInGroup;

    public PlayerImpl(Timeline timeline, int currentPeriodIndex, boolean playingAd, long positionMs, int groupIndex, int indexInGroup) {
        this.timeline = timeline;
        this.currentPeriodIndex = currentPeriodIndex;
        this.playingAd = playingAd;
        this.positionMs = positionMs;
        this.groupIndex = groupIndex;
        this.indexInGroup = indexInGroup;
    }

    public Timeline getTimeline() {
        return timeline;
    }

    public int getCurrentPeriodIndex() {
        return currentPeriodIndex;
    }

    public boolean isPlayingAd() {
        return playingAd;
    }

    /**
     * The position in the window, in milliseconds.
     */
    public long getPosition() {
        return positionMs;
    }

    /**
     * The group of the ad being played, or -1.
     */
    public int getGroupIndex() {
        return groupIndex;
    }

    /**
     * The ad's index in its group, or -1.
     */
    public int getIndexInGroup() {
        return indexInGroup;
    }
}
