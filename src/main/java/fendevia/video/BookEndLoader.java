package fendevia.video;

/**
 * The MediaPlayer-level listener of CoreVideoView.
 */
public interface BookEndLoader {
    void onPreparing();

    void onPrepared();

    void onVideoSizeChanged(int width, int height);

    void onCompletion();

    void onError(int code, String message);

    void onBufferingUpdate(int percent);

    void onBlockStart();

    void onBlockEnd();

    void onSeekStart();

    void onSeekComplete();

    void onPlay();

    void onPause();

    void onProgress(int position, int duration, int bufferPercent);
}
