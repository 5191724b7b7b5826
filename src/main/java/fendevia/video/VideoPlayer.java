package fendevia.video;

import android.net.Uri;

/**
 * A video player: source, playback control, state and sizes.
 */
public interface VideoPlayer {
    boolean isLoopingPlay();

    void resume();

    boolean isPaused();

    boolean isBuffering();

    void setSpeed(float speed);

    void release();

    void reset();

    void setVideoSize(int width, int height);

    void replay();

    boolean isReleased();

    void setVideoListener(VideoStateListener listener);

    void prepare();

    boolean canPause();

    int getBufferPercentage();

    int getCurrentPosition();

    int getDuration();

    float getSpeed();

    int getVideoHeight();

    String getVideoPath();

    int getVideoWidgetHeight();

    int getVideoWidgetWidth();

    int getVideoWidth();

    boolean isComplete();

    boolean isPlaying();

    boolean isPrepared();

    void pause();

    void seekTo(int position);

    void setLoopingPlay(boolean looping);

    void setVideoPath(String path);

    void setVideoURI(Uri uri);

    void start();

    void stop();
}
