package fendevia.video;

/**
 * A video view: a VideoPlayer with its widget, mute and activity-lifecycle controls.
 */
public interface IVideoView extends VideoPlayer {
    boolean isSeeking();

    void playOrPause();

    boolean hasPrepared();

    boolean isLooping();

    void onActivityPause();

    void onActivityResume();

    void mute();

    void unmute();

    boolean isMuted();

    void setWidgetSize(int width, int height);

    void setPlayerListener(BookEndLoader listener);
}
