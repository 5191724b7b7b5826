package fendevia.video;

/**
 * A video player's state changes, as a VideoPlayer reports them.
 */
public interface VideoStateListener {
    void onPreparing();

    void onPrepared();

    void onVideoSizeChange(int width, int height);

    void onPlayCompletion();

    void onError(int code, String message);

    void onBufferingUpdate(int percent);

    void onBlockStart();

    void onBlockEnd();

    void onSeekStart();

    void onSeekEnd();

    void onPlay();

    void onPause();

    void onPlayProgress(int position, int duration, int bufferPercent);
}
