/*
 * Plays one video through Android's MediaPlayer inside a FrameLayout, drawing on a render view
 * from RenderViewFactory that fills the layout. Two int states drive it: currentState records
 * where the player is, targetState what callers asked for, and each player callback and surface
 * event compares them to decide whether to open, start, pause or release. A player is built only
 * by openVideo, which needs a URI, a surface or holder from the render view, and targetState 3, so
 * a URI alone opens nothing until a caller has asked to play. Player events, and a handler loop of
 * progress ticks, go to one BookEndLoader listener.
 */
package com.ss.union.game.sdk.core.video.core;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.union.game.sdk.core.video.render.IRenderView;
import com.ss.union.game.sdk.core.video.render.RenderViewFactory;

import java.io.IOException;

import fendevia.util.ContextHolder;
import fendevia.util.LogUtils;
import fendevia.video.BookEndLoader;
import fendevia.video.IVideoView;

public class CoreVideoView extends FrameLayout implements IVideoView {
    /**
     * State codes are bare ints shared by currentState and targetState: -1 error, 0 idle, 1
     * preparing, 2 prepared, 3 playing, 4 paused, 5 completed, and 6, set only as a target,
     * meaning release once preparation ends.
     */
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PREPARING = 1;
    private static final String TAG = "CoreVideoView";
    /**
     * Last buffering percent from the player, with anything above 95 rounded to 100;
     * getBufferPercentage reports 0 whenever there is no player.
     */
    private int bufferPercentage;
    private Context context;
    /**
     * Where the player actually is; set by openVideo, release, start, pause, the player callbacks,
     * onSurfaceDestroyed and onActivityPause.
     */
    private int currentState;
    /**
     * Cached length in ms; -1 means not yet known or not in a playback state, and getDuration
     * refills it from the player.
     */
    private int duration;
    private boolean looping;
    private MediaPlayer mediaPlayer;
    private boolean muted;
    private boolean buffering;
    private BookEndLoader playerListener;
    /**
     * Set true in onPrepared and false only by openVideo and reset; canPause, hasPrepared and
     * isPrepared all return it.
     */
    private boolean prepared;
    private IRenderView renderView;
    private boolean seeking;
    /**
     * A position asked for before the player could seek; 0 means none, so a pending seek to 0 is
     * never replayed.
     */
    private int seekWhenPrepared;
    /**
     * What callers last asked for; onPrepared and onSurfaceCreated start playback only when it is
     * 3, and openVideo refuses to build a player otherwise.
     */
    private int targetState;
    private Uri videoUri;
    private int videoWidth;
    /**
     * Size the view was last given or measured; 0 or less makes the getters fall back to the
     * measured size.
     */
    private int widgetWidth;
    private int videoHeight = 0;
    private int widgetHeight = 0;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;
    private MediaPlayer.OnInfoListener infoListener;
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;
    /**
     * Carries message 1 for progress reports; clearMessages drops every pending message and
     * callback on it.
     */
    private Handler handler;

    /**
     * Chains to the three-argument constructor, which sets up the listeners and the render view.
     */
    public CoreVideoView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Called from the constructor after context is stored, since createView needs it. Resets sizes
     * and states, adds the render view centred and filling the layout, and hooks its surface
     * events to the player.
     */
    private void initView() {
        LogUtils.log("start init");
        this.videoWidth = 0;
        this.videoHeight = 0;
        this.currentState = 0;
        this.targetState = 0;
        IRenderView newRenderView = RenderViewFactory.create();
        this.renderView = newRenderView;
        View view = newRenderView.createView(this.context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(view, layoutParams);
        this.renderView.setRenderListener(new IRenderView.RenderListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                LogUtils.log("onRenderViewChange mVideoWidth = " + CoreVideoView.this.videoWidth + " mVideoHeight = " + CoreVideoView.this.videoHeight);
            }

            @Override
            public void onSurfaceCreated() {
                // A new surface either goes to the existing player, with the holder preferred over
                // the raw surface, or, with no player yet, triggers openVideo, which still returns
                // early unless a URI is set and targetState is 3.
                LogUtils.log("onRenderViewAvailable");
                if (CoreVideoView.this.mediaPlayer != null) {
                    if (CoreVideoView.this.renderView.getSurfaceHolder() != null) {
                        LogUtils.log("mMediaPlayer.setSurfaceViewHolder");
                        CoreVideoView.this.mediaPlayer.setDisplay(CoreVideoView.this.renderView.getSurfaceHolder());
                    } else if (CoreVideoView.this.renderView.getSurface() != null) {
                        LogUtils.log("mMediaPlayer.setTextureViewSurface");
                        CoreVideoView.this.mediaPlayer.setSurface(CoreVideoView.this.renderView.getSurface());
                    }
                    // Resumes only if a caller wanted playback, for instance a video that
                    // onSurfaceDestroyed paused while targetState stayed 3.
                    if (CoreVideoView.this.targetState == 3) {
                        CoreVideoView.this.start();
                        return;
                    }
                    return;
                }
                LogUtils.log("mMediaPlayer = null, try open video");
                CoreVideoView.this.openVideo();
            }

            @Override
            public void onSurfaceDestroyed() {
                LogUtils.log("onRenderViewDestroyed");
                // The player is paused and detached so it never draws to a destroyed surface.
                // A playing video is marked paused, so start() on the new surface resumes it;
                // targetState is left unchanged.
                if (CoreVideoView.this.mediaPlayer != null) {
                    try {
                        CoreVideoView.this.mediaPlayer.pause();
                        if (CoreVideoView.this.currentState == 3) {
                            CoreVideoView.this.currentState = 4;
                        }
                        CoreVideoView.this.mediaPlayer.setDisplay(null);
                        CoreVideoView.this.mediaPlayer.setSurface(null);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Frees the player and resets state; clearTargetState true also forgets what the caller
     * wanted, while false keeps targetState so openVideo can go on to play.
     */
    private void release(boolean clearTargetState) {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer != null) {
            // A player still preparing for a source being replaced (openVideo passes false) is
            // freed now, before the new player takes its place.
            if (this.currentState != 1 || !clearTargetState) {
                LogUtils.log("release");
                // stop() is valid only in a playback state, not in idle or error.
                if (isInPlaybackState()) {
                    mediaPlayer.stop();
                }
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                this.currentState = 0;
                if (clearTargetState) {
                    this.targetState = 0;
                }
                this.videoWidth = 0;
                this.videoHeight = 0;
                // Drops pending progress ticks so the handler stops reporting once the player is
                // gone.
                clearMessages();
                return;
            }
            // Still preparing: defer the release until onPrepared
            LogUtils.log("mediaPlayer is preparing wait release");
            // onPrepared sees this 6 and calls stop(), which then releases because the state is 2
            // by that point.
            this.targetState = 6;
        }
    }

    /**
     * Builds a fresh player for videoUri. Returns without change unless there is a URI, a render
     * view with a surface or holder, and targetState 3. On success the state becomes 1 and the
     * listener hears onPreparing; any exception sets state -1 and feeds the error listener what 1,
     * extra 0, which reports it and releases.
     */
    private void openVideo() {
        LogUtils.log("openVideo");
        Uri uri = this.videoUri;
        if (uri != null && this.renderView != null && (this.renderView.getSurface() != null || this.renderView.getSurfaceHolder() != null)) {
            if (this.targetState != 3) {
                LogUtils.log("openVideo, mTargetState != STATE_PLAYING, go return");
                return;
            }
            LogUtils.log("openVideo: " + this.videoUri.toString());
            // Ask the music service to pause other playback
            Intent intent = new Intent("com.android.music.musicservicecommand");
            intent.putExtra("command", "pause");
            this.context.sendBroadcast(intent);
            // release(false) frees any older player even if it is still preparing, and keeps
            // targetState 3 for the new one.
            release(false);
            try {
                this.mediaPlayer = new MediaPlayer();
                this.mediaPlayer.setOnPreparedListener(this.preparedListener);
                this.mediaPlayer.setOnVideoSizeChangedListener(this.videoSizeChangedListener);
                // Length is unknown until prepared; getDuration refills it.
                this.duration = -1;
                this.mediaPlayer.setOnCompletionListener(this.completionListener);
                this.mediaPlayer.setOnErrorListener(this.errorListener);
                this.mediaPlayer.setOnBufferingUpdateListener(this.bufferingUpdateListener);
                this.mediaPlayer.setOnInfoListener(this.infoListener);
                this.mediaPlayer.setOnSeekCompleteListener(this.seekCompleteListener);
                this.bufferPercentage = 0;
                this.mediaPlayer.setDataSource(this.context, this.videoUri);
                if (this.renderView.getSurfaceHolder() != null) {
                    this.mediaPlayer.setDisplay(this.renderView.getSurfaceHolder());
                } else if (this.renderView.getSurface() != null) {
                    this.mediaPlayer.setSurface(this.renderView.getSurface());
                }
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                this.mediaPlayer.setScreenOnWhilePlaying(true);
                // Mute and looping live on the view, so each new player picks them up here.
                if (this.muted) {
                    this.mediaPlayer.setVolume(0.0f, 0.0f);
                }
                this.mediaPlayer.setLooping(this.looping);
                // prepareAsync returns at once; onPrepared runs later and starts playback if
                // targetState is still 3.
                this.mediaPlayer.prepareAsync();
                this.currentState = 1;
                this.prepared = false;
                if (this.playerListener != null) {
                    this.playerListener.onPreparing();
                }
                LogUtils.log("onPreparing");
                return;
            } catch (IOException unused) {
                String message = "Unable to open content: " + this.videoUri;
                this.currentState = -1;
                // The error listener reports and then calls release(true), which frees the
                // half-built player if one was created.
                this.errorListener.onError(this.mediaPlayer, 1, 0);
                return;
            } catch (IllegalArgumentException unused2) {
                String message = "Unable to open content: " + this.videoUri;
                this.currentState = -1;
                this.errorListener.onError(this.mediaPlayer, 1, 0);
                return;
            } catch (Throwable unused3) {
                String message = "Unable to open content: " + this.videoUri;
                this.currentState = -1;
                this.errorListener.onError(this.mediaPlayer, 1, 0);
                return;
            }
        }
        LogUtils.log("openVideo, not ready, go return");
    }

    /**
     * Asks for lasting music-stream focus with no focus listener, so focus changes from other apps
     * are not acted on here; failures are only logged.
     */
    private void requestAudioFocus() {
        try {
            ((AudioManager) ContextHolder.getContext().getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } catch (Throwable th) {
            LogUtils.log("requestAudioFocus failure " + Log.getStackTraceString(th));
        }
    }

    /**
     * True only with a player in states 2 to 5, prepared through completed; start, pause, seekTo
     * and the position and duration getters call into the player only then.
     */
    private boolean isInPlaybackState() {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        return (mediaPlayer == null || this.currentState == -1 || this.currentState == 0 || this.currentState == 1) ? false : true;
    }

    /**
     * start() also needs the render view to report itself available, besides a playback state.
     */
    private boolean isRenderReady() {
        return this.renderView != null && this.renderView.isAvailable();
    }

    private void clearMessages() {
        this.handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isSeeking() {
        return this.seeking;
    }

    /**
     * isPlaying asks the player itself, so a paused, completed or not yet prepared video goes to
     * start().
     */
    @Override
    public void playOrPause() {
        if (isPlaying()) {
            LogUtils.log("playOrPause pause");
            pause();
            return;
        }
        LogUtils.log("playOrPause play");
        start();
    }

    @Override
    public boolean hasPrepared() {
        return this.prepared;
    }

    @Override
    public boolean isLooping() {
        return this.looping;
    }

    @Override
    public void setSpeed(float f) {
    }

    /**
     * A playing video is paused and targetState is then put back to 3, after pause() set it to 4,
     * so onActivityResume can restart it. Otherwise targetState 4 keeps a later onPrepared from
     * starting the video.
     */
    @Override
    public void onActivityPause() {
        LogUtils.log("activity call pause ");
        if (isInPlaybackState() && this.mediaPlayer.isPlaying()) {
            LogUtils.log("video is playing, pause video");
            pause();
            this.currentState = 4;
            this.targetState = 3;
            return;
        }
        this.targetState = 4;
        LogUtils.log("video is not playing, don't need pause video");
    }

    /**
     * Stored so a player built later by openVideo starts muted too.
     */
    @Override
    public void mute() {
        this.muted = true;
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(0.0f, 0.0f);
        }
    }

    /**
     * Fixes the size of the render view and this view; the next onMeasure overwrites widgetWidth
     * and widgetHeight with the measured size.
     */
    @Override
    public void setWidgetSize(int width, int height) {
        IRenderView iRenderView = this.renderView;
        if (iRenderView != null) {
            iRenderView.setSize(width, height);
        }
        this.widgetWidth = width;
        this.widgetHeight = height;
        setMeasuredDimension(width, height);
    }

    @Override
    public void unmute() {
        this.muted = false;
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(1.0f, 1.0f);
        }
    }

    @Override
    public boolean isMuted() {
        return this.muted;
    }

    @Override
    public void setPlayerListener(BookEndLoader bookEndLoader) {
        this.playerListener = bookEndLoader;
    }

    /**
     * Restarts only a video in a playback state with a positive length whose targetState is still
     * 3, the case onActivityPause sets up.
     */
    @Override
    public void onActivityResume() {
        LogUtils.log("activity call resume");
        if (isInPlaybackState() && this.mediaPlayer.getDuration() > 0 && this.targetState == 3) {
            LogUtils.log("video is pause, mTargetState=playing, start play");
            start();
            return;
        }
        LogUtils.log("don't need to replay video");
    }

    /**
     * Same flag as isPrepared, which release does not clear, so it stays true after stop() until
     * reset or the next openVideo.
     */
    @Override
    public boolean canPause() {
        return this.prepared;
    }

    @Override
    public int getBufferPercentage() {
        if (this.mediaPlayer != null) {
            return this.bufferPercentage;
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return this.mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Caches the first positive length. Example: prepared with a 30000 ms clip, the first call
     * stores 30000 and later calls return it without asking the player; outside a playback state
     * it resets to -1, and a player length of 0 or less is asked for again on each call.
     */
    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            if (this.duration > 0) {
                return this.duration;
            }
            this.duration = this.mediaPlayer.getDuration();
        } else {
            this.duration = -1;
        }
        return this.duration;
    }

    @Override
    public int getVideoHeight() {
        return this.videoHeight;
    }

    @Override
    public float getSpeed() {
        return 1.0f;
    }

    @Override
    public String getVideoPath() {
        Uri uri = this.videoUri;
        if (uri == null) {
            return null;
        }
        return uri.toString();
    }

    /**
     * Example: before any measure or setWidgetSize, widgetHeight is 0, so the measured height is
     * returned instead.
     */
    @Override
    public int getVideoWidgetHeight() {
        int height = this.widgetHeight;
        return height <= 0 ? getMeasuredHeight() : height;
    }

    @Override
    public int getVideoWidgetWidth() {
        int width = this.widgetWidth;
        return width <= 0 ? getMeasuredWidth() : width;
    }

    @Override
    public int getVideoWidth() {
        return this.videoWidth;
    }

    /**
     * True from onCompletion until start, pause or release moves the state on.
     */
    @Override
    public boolean isComplete() {
        return this.currentState == 5;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && this.mediaPlayer.isPlaying();
    }

    @Override
    public boolean isPrepared() {
        return this.prepared;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // isKeyCodeSupported is false for back, both volume keys, menu, call and end call, so
        // those always go straight to super.
        boolean isKeyCodeSupported = (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_CALL || keyCode == KeyEvent.KEYCODE_ENDCALL) ? false : true;
        if (isInPlaybackState() && isKeyCodeSupported) {
            // The headset hook and play/pause keys toggle playback and are consumed. The stop key
            // pauses but is still passed on to super.
            if (keyCode != KeyEvent.KEYCODE_HEADSETHOOK && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP && this.mediaPlayer.isPlaying()) {
                    pause();
                    return super.onKeyDown(keyCode, event);
                }
                return super.onKeyDown(keyCode, event);
            } else if (this.mediaPlayer.isPlaying()) {
                pause();
                return true;
            } else {
                start();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps the widget size in step with the size the layout gave this view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.widgetWidth = getMeasuredWidth();
        this.widgetHeight = getMeasuredHeight();
    }

    /**
     * targetState becomes 4 before any check, so a pause asked for while preparing keeps
     * onPrepared from starting the video. The listener hears onPause only when a playback state
     * that is not already paused moves to 4.
     */
    @Override
    public void pause() {
        this.targetState = 4;
        if (this.currentState == 4) {
            LogUtils.log("pause, mCurrentState = paused, return");
            return;
        }
        if (isInPlaybackState()) {
            LogUtils.log("pause, isInPlaybackState=true, start pause");
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.pause();
            }
            BookEndLoader bookEndLoader = this.playerListener;
            if (bookEndLoader != null) {
                bookEndLoader.onPause();
            }
            this.currentState = 4;
            return;
        }
        LogUtils.log("pause wait isInPlaybackState = true");
    }

    /**
     * In a playback state the seek goes straight to the player, seeking stays true until
     * onSeekComplete, and any pending position is cleared.
     */
    @Override
    public void seekTo(int position) {
        if (isInPlaybackState()) {
            LogUtils.log("seekTo, isInPlaybackState=true, seekTo pos = " + position);
            this.seeking = true;
            BookEndLoader bookEndLoader = this.playerListener;
            if (bookEndLoader != null) {
                bookEndLoader.onSeekStart();
            }
            this.mediaPlayer.seekTo(position);
            this.seekWhenPrepared = 0;
            return;
        }
        // Not ready yet: remember the position and seek once prepared
        this.seekWhenPrepared = position;
        LogUtils.log("seekTo, isInPlaybackState=false, record pos = " + position);
    }

    /**
     * Stored for future players and applied to the current one at once.
     */
    @Override
    public void setLoopingPlay(boolean looping) {
        this.looping = looping;
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    /**
     * Null or empty paths are logged and ignored; others are parsed into a URI.
     */
    @Override
    public void setVideoPath(String path) {
        LogUtils.log("setVideoPath String");
        if (path != null && path.length() > 0) {
            setVideoURI(Uri.parse(path));
        } else {
            LogUtils.log("setVideoPath failure path is empty");
        }
    }

    /**
     * Stores the URI, drops any pending seek and tries openVideo, which opens it only if
     * targetState is already 3 and a surface exists; otherwise a later openVideo, from prepare()
     * or a new surface, opens it once targetState is 3.
     */
    @Override
    public void setVideoURI(Uri uri) {
        LogUtils.log("setVideoPath uri");
        if (uri == null) {
            LogUtils.log("setVideoPath failure uri is null");
            return;
        }
        this.videoUri = uri;
        this.seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * targetState 3 is recorded first, so a start asked for early is carried out by onPrepared or
     * onSurfaceCreated; start itself never builds a player. When ready it takes audio focus,
     * starts the player, and posts the first progress tick 100 ms later.
     */
    @Override
    public void start() {
        this.targetState = 3;
        if (this.currentState == 3) {
            LogUtils.log("start, mCurrentState = playing, return");
            return;
        }
        if (isInPlaybackState() && isRenderReady()) {
            LogUtils.log("start, isInPlaybackState=true, start play");
            requestAudioFocus();
            this.mediaPlayer.start();
            this.currentState = 3;
            BookEndLoader bookEndLoader = this.playerListener;
            if (bookEndLoader != null) {
                bookEndLoader.onPlay();
            }
            this.handler.sendEmptyMessageDelayed(1, 100L);
            return;
        }
        LogUtils.log("start wait isInPlaybackState = true");
    }

    /**
     * Releases at once unless the player is still preparing, in which case onPrepared finishes the
     * stop.
     */
    @Override
    public void stop() {
        LogUtils.log("stop");
        release(true);
    }

    @Override
    public boolean isLoopingPlay() {
        return isLooping();
    }

    @Override
    public void resume() {
        start();
    }

    @Override
    public boolean isPaused() {
        return this.currentState == 4;
    }

    @Override
    public boolean isBuffering() {
        return this.buffering;
    }

    @Override
    public void release() {
        release(true);
    }

    /**
     * Also forgets the URI and the prepared flag, so a new setVideoURI is needed before playing
     * again.
     */
    @Override
    public void reset() {
        release(true);
        this.videoUri = null;
        this.prepared = false;
    }

    @Override
    public void setVideoSize(int width, int height) {
        setWidgetSize(width, height);
    }

    /**
     * Example: from state 5, seekTo(0) seeks the player and start() plays from 0. Before
     * preparation, seekTo(0) records 0, which means no pending seek, so start only sets
     * targetState 3.
     */
    @Override
    public void replay() {
        seekTo(0);
        start();
    }

    /**
     * True both before the first open and after any release.
     */
    @Override
    public boolean isReleased() {
        return this.mediaPlayer == null;
    }

    /**
     * Same guard as openVideo: nothing happens unless targetState is 3 and a surface is ready.
     */
    @Override
    public void prepare() {
        openVideo();
    }

    /**
     * Hands the player's events to a VideoStateListener under its names.
     */
    @Override
    public void setVideoListener(final fendevia.video.VideoStateListener listener) {
        // A null listener clears the current one. The buffering flag read by isBuffering is
        // updated only inside this adapter, so it is not kept for a listener set straight through
        // setPlayerListener.
        setPlayerListener(listener == null ? null : new BookEndLoader() {
            public void onPreparing() { listener.onPreparing(); }
            public void onPrepared() { listener.onPrepared(); }
            public void onVideoSizeChanged(int width, int height) { listener.onVideoSizeChange(width, height); }
            public void onCompletion() { listener.onPlayCompletion(); }
            public void onError(int code, String message) { listener.onError(code, message); }
            public void onBufferingUpdate(int percent) { listener.onBufferingUpdate(percent); }
            public void onBlockStart() { buffering = true; listener.onBlockStart(); }
            public void onBlockEnd() { buffering = false; listener.onBlockEnd(); }
            public void onSeekStart() { listener.onSeekStart(); }
            public void onSeekComplete() { listener.onSeekEnd(); }
            public void onPlay() { listener.onPlay(); }
            public void onPause() { listener.onPause(); }
            public void onProgress(int position, int duration, int bufferPercent) { listener.onPlayProgress(position, duration, bufferPercent); }
        });
    }

    public CoreVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds each MediaPlayer listener once, so openVideo attaches the same objects to every new
     * player; context is stored before initView uses it.
     */
    public CoreVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.currentState = 0;
        this.targetState = 0;
        this.prepared = false;
        this.seeking = false;
        this.muted = false;
        this.looping = false;
        this.videoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                LogUtils.log("onVideoSizeChanged w = " + width + " h = " + height);
                if (CoreVideoView.this.mediaPlayer == null) {
                    return;
                }
                int videoWidth = mediaPlayer.getVideoWidth();
                int videoHeight = mediaPlayer.getVideoHeight();
                if (videoWidth == CoreVideoView.this.videoWidth && videoHeight == CoreVideoView.this.videoHeight) {
                    return;
                }
                CoreVideoView.this.videoWidth = mediaPlayer.getVideoWidth();
                CoreVideoView.this.videoHeight = mediaPlayer.getVideoHeight();
                if (CoreVideoView.this.playerListener != null) {
                    CoreVideoView.this.playerListener.onVideoSizeChanged(CoreVideoView.this.videoWidth, CoreVideoView.this.videoHeight);
                }
            }
        };
        this.preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // State 2 is set first, so stop() and seekTo below see a playback state.
                CoreVideoView.this.currentState = 2;
                LogUtils.log("MediaPlayer is onPrepared");
                if (CoreVideoView.this.targetState == 6) {
                    LogUtils.log("target state is stop go to stop");
                    CoreVideoView.this.stop();
                    return;
                }
                if (CoreVideoView.this.playerListener != null) {
                    CoreVideoView.this.playerListener.onPrepared();
                }
                CoreVideoView.this.prepared = true;
                CoreVideoView.this.videoWidth = mediaPlayer.getVideoWidth();
                CoreVideoView.this.videoHeight = mediaPlayer.getVideoHeight();
                int seekPosition = CoreVideoView.this.seekWhenPrepared;
                // A seek recorded before preparation is replayed here; a stored 0 is skipped.
                if (seekPosition != 0) {
                    CoreVideoView.this.seekTo(seekPosition);
                }
                if (CoreVideoView.this.targetState == 3) {
                    CoreVideoView.this.start();
                }
            }
        };
        this.completionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                LogUtils.log("onCompletion");
                // Both states become 5, so onSurfaceCreated and onActivityResume no longer restart
                // the video; start() still runs, since 5 is a playback state.
                CoreVideoView.this.currentState = 5;
                CoreVideoView.this.targetState = 5;
                if (CoreVideoView.this.playerListener != null) {
                    CoreVideoView.this.playerListener.onCompletion();
                }
                // Ends the progress loop for the finished video.
                CoreVideoView.this.clearMessages();
            }
        };
        this.errorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                LogUtils.log("onError " + what + " " + extra);
                CoreVideoView.this.currentState = -1;
                CoreVideoView.this.targetState = -1;
                if (CoreVideoView.this.playerListener != null) {
                    String reason = extra == MediaPlayer.MEDIA_ERROR_IO ? "网络出错" : extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT ? "网络出错" : what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK ? "抱歉，该视频不适合在此设备上播放。" : "无法播放此视频。";
                    String message = "视频播放失败, " + reason + "(" + what + "," + extra + ")";
                    CoreVideoView.this.playerListener.onError(what, message);
                    LogUtils.log("error: " + message);
                }
                CoreVideoView.this.clearMessages();
                CoreVideoView.this.release(true);
                return true;
            }
        };
        this.bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                LogUtils.log("onBufferingUpdate " + percent);
                // Example: 96 is stored and reported as 100, while 95 stays 95.
                if (percent > 95) {
                    percent = 100;
                }
                CoreVideoView.this.bufferPercentage = percent;
                if (CoreVideoView.this.playerListener != null) {
                    CoreVideoView.this.playerListener.onBufferingUpdate(percent);
                }
            }
        };
        this.infoListener = new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                LogUtils.log("onInfo " + what + " " + extra);
                if (CoreVideoView.this.playerListener != null) {
                    // Only buffering start and end are forwarded. onInfo always returns false, whatever the
                    // code.
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        LogUtils.log("onBlockStart");
                        CoreVideoView.this.playerListener.onBlockStart();
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        LogUtils.log("onBlockEnd");
                        CoreVideoView.this.playerListener.onBlockEnd();
                        return false;
                    }
                    return false;
                }
                return false;
            }
        };
        this.seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                LogUtils.log("onSeekComplete");
                // Clears the flag seekTo set when the seek began.
                CoreVideoView.this.seeking = false;
                if (CoreVideoView.this.playerListener != null) {
                    CoreVideoView.this.playerListener.onSeekComplete();
                }
            }
        };
        // Reports playback progress once a second while playing
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // The tick repeats only while a listener exists and the video plays; once either
                // fails, no new message is posted and the loop stays off until start() posts
                // again.
                if (CoreVideoView.this.playerListener != null && CoreVideoView.this.isPlaying() && message.what == 1) {
                    int currentPosition = CoreVideoView.this.getCurrentPosition();
                    int duration = CoreVideoView.this.getDuration();
                    int bufferPercentage = CoreVideoView.this.getBufferPercentage();
                    // Positions of 0 or less are reported as 0.
                    if (currentPosition > 0) {
                        CoreVideoView.this.playerListener.onProgress(currentPosition, duration, bufferPercentage);
                    } else {
                        CoreVideoView.this.playerListener.onProgress(0, duration, bufferPercentage);
                    }
                    CoreVideoView.this.handler.sendEmptyMessageDelayed(1, 1000L);
                }
            }
        };
        this.context = context;
        setBackgroundColor(-16777216);
        // initView runs last, after the context and player listeners it relies on are in place.
        initView();
    }
}
