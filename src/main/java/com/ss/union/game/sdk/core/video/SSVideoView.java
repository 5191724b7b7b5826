/*
 * Wraps an inner CoreVideoView in a black FrameLayout, with a 40 dip spinning loading icon
 * centered on top, and exposes it as a VideoPlayer by passing each player call straight to that
 * inner view. The inner player reports its state to the private playerListener, which shows or
 * hides the spinner and resizes the video before passing each event on to the listener set from
 * outside. The constructor's order matters: the context is stored before views are built, and the
 * views are built before the listener is registered on the inner player. When the video size or
 * this view's size changes, adjustVideoSize keeps the view's full height, derives the width from
 * the video's aspect ratio, and posts the result to the inner player.
 */
package com.ss.union.game.sdk.core.video;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ss.union.game.sdk.core.video.core.CoreVideoView;

import fendevia.utils.LogUtils;
import fendevia.utils.ResourceUtils;

public class SSVideoView extends FrameLayout implements fendevia.video.VideoPlayer {

    /**
     * The same object as videoPlayer, held as a View so its layout params can be changed and
     * runnables posted to it.
     */
    private View playerView;
    private ImageView loadingView;
    /**
     * Built lazily by startLoadingAnimation and set to null by stopLoadingAnimation, so each start
     * after a stop builds a fresh animator.
     */
    private ObjectAnimator loadingAnimator;
    /**
     * Set by setContext before initView runs; dipToPx falls back to raw dip values while it is
     * null.
     */
    private Context context;
    /**
     * The outside listener. It may be null, and every forwarding callback checks for that before
     * calling it.
     */
    private fendevia.video.VideoStateListener listener;
    /**
     * Registered on the inner player. Preparing, seek start and block start show the spinner.
     * Prepared, seek end, block end and error hide it. Every event is then forwarded to the
     * outside listener.
     */
    private fendevia.video.VideoStateListener playerListener = new fendevia.video.VideoStateListener() {
        @Override
        public void onPreparing() {
            LogUtils.d("video view state onPreparing");
            startLoadingAnimation();
            if (listener != null) {
                listener.onPreparing();
            }
        }

        @Override
        public void onSeekEnd() {
            LogUtils.d("video view state onSeekEnd");
            stopLoadingAnimation();
            if (listener != null) {
                listener.onSeekEnd();
            }
        }

        @Override
        public void onBlockEnd() {
            LogUtils.d("video view state onBlockEnd");
            stopLoadingAnimation();
            if (listener != null) {
                listener.onBlockEnd();
            }
        }

        @Override
        public void onBlockStart() {
            LogUtils.d("video view state onBlockStart");
            startLoadingAnimation();
            if (listener != null) {
                listener.onBlockStart();
            }
        }

        @Override
        public void onBufferingUpdate(int percent) {
            LogUtils.d("video view state onPreparing");
            if (listener != null) {
                listener.onBufferingUpdate(percent);
            }
        }

        @Override
        public void onPlayCompletion() {
            LogUtils.d("video view state onPlayCompletion");
            if (listener != null) {
                listener.onPlayCompletion();
            }
        }

        @Override
        public void onPlayProgress(int position, int duration, int percent) {
            LogUtils.d("video view state onPlayProgress");
            if (listener != null) {
                listener.onPlayProgress(position, duration, percent);
            }
        }

        @Override
        public void onSeekStart() {
            LogUtils.d("video view state onSeekStart");
            startLoadingAnimation();
            if (listener != null) {
                listener.onSeekStart();
            }
        }

        @Override
        public void onPrepared() {
            LogUtils.d("video view state onPrepared");
            stopLoadingAnimation();
            if (listener != null) {
                listener.onPrepared();
            }
        }

        @Override
        public void onVideoSizeChange(int width, int height) {
            LogUtils.d("video view state onVideoSizeChange");
            // The resize is posted before the outside listener is told, so a listener that reads
            // sizes sees the request already queued.
            adjustVideoSize(width, height);
            if (listener != null) {
                listener.onVideoSizeChange(width, height);
            }
        }

        @Override
        public void onError(int code, String message) {
            LogUtils.d("video view state onError");
            stopLoadingAnimation();
            if (listener != null) {
                listener.onError(code, message);
            }
        }

        @Override
        public void onPause() {
            LogUtils.d("video view state onPause");
            if (listener != null) {
                listener.onPause();
            }
        }

        @Override
        public void onPlay() {
            LogUtils.d("video view state onPlay");
            if (listener != null) {
                listener.onPlay();
            }
        }
    };
    private fendevia.video.VideoPlayer videoPlayer;

    public SSVideoView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example, 40
     * dip at density 2.75 gives 110.0 + 0.5 = 110.5, which truncates to 110.
     */
    private int dipToPx(float dip) {
        if (context == null) {
            return (int) dip;
        }
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f);
    }

    public SSVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * setContext must run before initView, because initView and dipToPx read the context field.
     * initView must run before registerPlayerListener, because that method calls videoPlayer,
     * which initView assigns.
     */
    public SSVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setContext(context);
        initView();
        registerPlayerListener();
    }

    private void initView() {
        setBackgroundColor(Color.BLACK);
        // The player fills the frame (-1 is MATCH_PARENT). It is added first so the loading icon,
        // added next, draws above it.
        CoreVideoView coreVideoView = new CoreVideoView(context);
        LayoutParams layoutParams = new LayoutParams(-1, -1);
        layoutParams.gravity = Gravity.CENTER;
        coreVideoView.setLayoutParams(layoutParams);
        addView(coreVideoView);
        loadingView = new ImageView(context);
        // The icon starts hidden and becomes visible only through startLoadingAnimation.
        loadingView.setVisibility(GONE);
        final int videoLoadingSize = dipToPx(40);
        LayoutParams layoutParams1 = new LayoutParams(videoLoadingSize, videoLoadingSize);
        layoutParams1.gravity = Gravity.CENTER;
        loadingView.setLayoutParams(layoutParams1);
        // The drawable id is looked up by name through ResourceUtils rather than through a
        // generated R field.
        loadingView.setImageResource(ResourceUtils.getDrawableId("lg_ic_video_loading"));
        addView(loadingView, layoutParams1);
        // Both fields refer to the single CoreVideoView, so sizing through playerView and calls
        // through videoPlayer act on the same object.
        videoPlayer = coreVideoView;
        playerView = coreVideoView;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Returns early when the video size is not positive or this view has not been measured yet
     * (measured size 0). Otherwise it keeps playerHeight and sets width = height × video aspect
     * ratio. For example, a 1920×1080 video in a view 600 px high gives 600 × 1.777… = 1066 px.
     * The measured width is used only for the early check, so the result can be wider than this
     * view.
     */
    private void adjustVideoSize(int videoW, int videoH) {
        if (videoW <= 0 || videoH <= 0) {
            return;
        }
        final int playerWidth = getMeasuredWidth();
        final int playerHeight = getMeasuredHeight();
        if (playerWidth <= 0 || playerHeight <= 0) {
            return;
        }
        float ratioVideo = videoW * 1f / videoH;
        final int videoWidth = (int) (playerHeight * ratioVideo);
        // Posting defers the size change to the player view's message queue instead of applying it
        // inside the current callback or layout pass.
        playerView.post(new Runnable() {
            @Override
            public void run() {
                videoPlayer.setVideoSize(videoWidth, playerHeight);
            }
        });
    }

    /**
     * Stretches the player to the parent's measured size, ignoring the video's aspect ratio. It
     * does nothing when the parent is missing or not yet measured.
     */
    private void fillParent(int videoW, int videoH) {
        View parent = (View) getParent();
        if (videoW <= 0 || videoH <= 0 || parent == null) {
            return;
        }
        final int playerWidth = parent.getMeasuredWidth();
        final int playerHeight = parent.getMeasuredHeight();
        if (playerWidth <= 0 || playerHeight <= 0) {
            return;
        }
        playerView.post(new Runnable() {
            @Override
            public void run() {
                // The cast to FrameLayout.LayoutParams holds because initView added playerView to
                // this FrameLayout.
                LayoutParams params = (LayoutParams) playerView.getLayoutParams();
                params.width = playerWidth;
                params.height = playerHeight;
                playerView.setLayoutParams(params);
                videoPlayer.setVideoSize(playerWidth, playerHeight);
            }
        });
    }

    private void registerPlayerListener() {
        videoPlayer.setVideoListener(playerListener);
    }

    /**
     * Safe to call repeatedly. The animator is built once, and start is skipped while it is
     * already running, so the rotation is not restarted on back-to-back seek or block events. Any
     * Throwable is swallowed, so a failure only loses the spinner.
     */
    private void startLoadingAnimation() {
        try {
            if (loadingView != null) {
                loadingView.setVisibility(VISIBLE);
            }
            if (loadingAnimator == null) {
                loadingAnimator = ObjectAnimator.ofFloat(loadingView, "rotation", 0, 360);
                loadingAnimator.setDuration(1500);
                loadingAnimator.setInterpolator(new LinearInterpolator());
                // -1 is ValueAnimator.INFINITE. Together with the linear interpolator, this gives
                // a steady full turn every 1500 ms until it is cancelled.
                loadingAnimator.setRepeatCount(-1);
            }
            if (!loadingAnimator.isRunning()) {
                loadingAnimator.start();
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Scales the player to cover the parent while keeping the aspect ratio, so one side may extend
     * past the parent. For example, with a 1080×1920 parent and a 1920×1080 video, ratioParent
     * 1.777 is greater than ratioVideo 0.5625, so height = 1920 and width = 1920 / 0.5625 = 3413.
     */
    private void fitVideoToParent(int videoW, int videoH) {
        View parent = (View) getParent();
        if (videoW <= 0 || videoH <= 0 || parent == null) {
            return;
        }
        final int playerWidth = parent.getMeasuredWidth();
        final int playerHeight = parent.getMeasuredHeight();
        if (playerWidth <= 0 || playerHeight <= 0) {
            return;
        }
        float ratioVideo = videoH * 1f / videoW;
        float ratioParent = playerHeight * 1f / playerWidth;
        final int fittedWidth;
        final int fittedHeight;
        if (ratioParent > ratioVideo) {
            fittedWidth = (int) (playerHeight / ratioVideo);
            fittedHeight = playerHeight;
        } else {
            fittedWidth = playerWidth;
            fittedHeight = (int) (playerWidth * ratioVideo);
        }
        playerView.post(new Runnable() {
            @Override
            public void run() {
                LayoutParams params = (LayoutParams) playerView.getLayoutParams();
                params.width = fittedWidth;
                params.height = fittedHeight;
                playerView.setLayoutParams(params);
                videoPlayer.setVideoSize(fittedWidth, fittedHeight);
            }
        });
    }

    /**
     * Hides the icon, cancels the animator and drops it, so the next start begins at rotation 0
     * with a new animator.
     */
    private void stopLoadingAnimation() {
        try {
            if (loadingView != null) {
                loadingView.setVisibility(GONE);
            }
            if (loadingAnimator != null) {
                loadingAnimator.cancel();
                loadingAnimator = null;
            }
        } catch (Throwable e) {

        }
    }

    /**
     * This and every other delegating method fall back to false, 0 or null when videoPlayer is
     * null. Because initView assigns videoPlayer during construction, the fallback does not apply
     * after the constructor has returned.
     */
    @Override
    public boolean isLoopingPlay() {
        if (videoPlayer != null) {
            return videoPlayer.isLoopingPlay();
        }
        return false;
    }

    @Override
    public void resume() {
        if (videoPlayer != null) {
            videoPlayer.resume();
        }
    }

    @Override
    public boolean isPaused() {
        if (videoPlayer != null) {
            return videoPlayer.isPaused();
        }
        return false;
    }

    @Override
    public boolean isBuffering() {
        if (videoPlayer != null) {
            return videoPlayer.isBuffering();
        }
        return false;
    }

    @Override
    public void setSpeed(float speed) {
        if (videoPlayer != null) {
            videoPlayer.setSpeed(speed);
        }
    }

    /**
     * The spinner is stopped here directly, so it is hidden whatever callbacks the inner player
     * does or does not send after release.
     */
    @Override
    public void release() {
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        stopLoadingAnimation();
    }

    @Override
    public void reset() {
        if (videoPlayer != null) {
            videoPlayer.reset();
        }
    }

    @Override
    public void setVideoSize(int width, int height) {
        if (videoPlayer != null) {
            videoPlayer.setVideoSize(width, height);
        }
    }

    @Override
    public void replay() {
        if (videoPlayer != null) {
            videoPlayer.replay();
        }
    }

    @Override
    public boolean isReleased() {
        if (videoPlayer != null) {
            return videoPlayer.isReleased();
        }
        return false;
    }

    /**
     * Only stores the listener. The inner player keeps reporting to playerListener, which forwards
     * to whatever is stored here. Passing null turns forwarding off.
     */
    @Override
    public void setVideoListener(fendevia.video.VideoStateListener videoListener) {
        this.listener = videoListener;
    }

    @Override
    public void prepare() {
        if (videoPlayer != null) {
            videoPlayer.prepare();
        }
    }

    @Override
    public boolean canPause() {
        if (videoPlayer != null) {
            return videoPlayer.canPause();
        }
        return false;
    }

    @Override
    public int getBufferPercentage() {
        if (videoPlayer != null) {
            return videoPlayer.getBufferPercentage();
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (videoPlayer != null) {
            return videoPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if (videoPlayer != null) {
            return videoPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public float getSpeed() {
        if (videoPlayer != null) {
            return videoPlayer.getSpeed();
        }
        return 0;
    }

    @Override
    public int getVideoHeight() {
        if (videoPlayer != null) {
            return videoPlayer.getVideoHeight();
        }
        return 0;
    }

    @Override
    public String getVideoPath() {
        if (videoPlayer != null) {
            return videoPlayer.getVideoPath();
        }
        return null;
    }

    @Override
    public int getVideoWidgetHeight() {
        if (videoPlayer != null) {
            return videoPlayer.getVideoWidgetHeight();
        }
        return 0;
    }

    @Override
    public int getVideoWidgetWidth() {
        if (videoPlayer != null) {
            return videoPlayer.getVideoWidgetWidth();
        }
        return 0;
    }

    @Override
    public int getVideoWidth() {
        if (videoPlayer != null) {
            return videoPlayer.getVideoWidth();
        }
        return 0;
    }

    @Override
    public boolean isComplete() {
        if (videoPlayer != null) {
            return videoPlayer.isComplete();
        }
        return false;
    }

    @Override
    public boolean isPlaying() {
        if (videoPlayer != null) {
            return videoPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public boolean isPrepared() {
        if (videoPlayer != null) {
            return videoPlayer.isPrepared();
        }
        return false;
    }

    /**
     * When this view's size actually changes and the video dimensions are known (non-zero), it
     * re-runs adjustVideoSize against the new measured size. It then reports the video's own
     * dimensions, not the view's, to the outside listener.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) {
            if (videoPlayer != null && videoPlayer.getVideoWidth() != 0 && videoPlayer.getVideoHeight() != 0) {
                adjustVideoSize(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());
                if (listener != null) {
                    listener.onVideoSizeChange(videoPlayer.getVideoWidth(), videoPlayer.getVideoHeight());
                }
            }
        }
    }

    @Override
    public void pause() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
    }

    @Override
    public void seekTo(int position) {
        if (videoPlayer != null) {
            videoPlayer.seekTo(position);
        }
    }

    @Override
    public void setLoopingPlay(boolean looping) {
        if (videoPlayer != null) {
            videoPlayer.setLoopingPlay(looping);
        }
    }

    @Override
    public void setVideoPath(String path) {
        if (videoPlayer != null) {
            videoPlayer.setVideoPath(path);
        }
    }

    @Override
    public void setVideoURI(Uri uri) {
        if (videoPlayer != null) {
            videoPlayer.setVideoURI(uri);
        }
    }

    @Override
    public void start() {
        if (videoPlayer != null) {
            videoPlayer.start();
        }
    }

    /**
     * Like release, this hides the spinner directly after delegating, rather than relying on a
     * later player callback.
     */
    @Override
    public void stop() {
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
        stopLoadingAnimation();
    }

}
