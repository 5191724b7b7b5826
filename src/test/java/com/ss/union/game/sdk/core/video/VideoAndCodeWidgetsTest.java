package com.ss.union.game.sdk.core.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.chaozh.iReaderFree.R;
import com.ss.union.game.sdk.GameSdkTestSupport;
import com.ss.union.game.sdk.common.ui.verifyCode.VerifyCodeEditText;
import com.ss.union.game.sdk.core.video.core.CoreVideoView;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import fendevia.video.VideoStateListener;

@RunWith(RobolectricTestRunner.class)
public class VideoAndCodeWidgetsTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        GameSdkTestSupport.startSdk();
        activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
    }

    @Test
    public void videoViewPlaysALocalFileSeeksPausesLoopsAndMutes() throws Exception {
        File file = new File(activity.getFilesDir(), "intro.mp4");
        file.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(file.getPath())),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        final List<String> events = new ArrayList<>();
        VideoStateListener listener = (VideoStateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{VideoStateListener.class}, (InvocationHandler) (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                });

        SSVideoView video = new SSVideoView(activity);
        activity.addContentView(video, new ViewGroup.LayoutParams(640, 360));
        video.setVideoListener(listener);
        video.setLoopingPlay(true);
        video.setVideoPath(file.getPath());
        video.start();
        CoreVideoView core = (CoreVideoView) video.getChildAt(0);
        TextureView surface = (TextureView) core.getChildAt(0);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 640, 360);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("onPrepared"));
        assertTrue(video.isPlaying());
        assertEquals(5000, video.getDuration());
        assertTrue(player[0].isLooping());
        assertEquals(file.getPath(), video.getVideoPath());

        video.seekTo(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("onSeekEnd"));
        assertTrue(video.getCurrentPosition() >= 2000);

        video.pause();
        assertTrue(video.isPaused());
        assertFalse(video.isPlaying());
        assertEquals("onPause", events.get(events.size() - 1));

        core.mute();
        assertEquals(0f, shadowOf(player[0]).getLeftVolume(), 0f);
        video.release();
        assertTrue(video.isReleased());
    }

    @Test
    public void videoViewOutlivesSurfaceLossSourceChangeAndPlaybackError() throws Exception {
        File first = new File(activity.getFilesDir(), "a.mp4");
        File second = new File(activity.getFilesDir(), "b.mp4");
        for (File file : new File[]{first, second}) {
            file.createNewFile();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(file.getPath())),
                    new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        final List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> players.add(mediaPlayer));
        final List<String> events = new ArrayList<>();
        SSVideoView video = new SSVideoView(activity);
        activity.addContentView(video, new ViewGroup.LayoutParams(640, 360));
        video.setVideoListener((VideoStateListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{VideoStateListener.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                }));
        video.setVideoPath(first.getPath());
        video.start();
        TextureView surface = (TextureView) ((CoreVideoView) video.getChildAt(0)).getChildAt(0);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 640, 360);

        // a new source while the first still prepares: the first player is freed, the second plays
        video.setVideoPath(second.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(video.isPlaying());

        // the view hidden and shown again: playback goes on on the new surface
        surface.getSurfaceTextureListener().onSurfaceTextureDestroyed(surface.getSurfaceTexture());
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 640, 360);
        assertTrue(video.isPlaying());

        // a playback error releases the player without a call that is invalid in the error state
        shadowOf(players.get(1)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        shadowOf(players.get(1)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertTrue(events.toString(), events.contains("onError"));
        assertTrue(video.isReleased());
    }

    @Test
    public void codeInputShowsEachDigitAndReportsTheFullCode() {
        VerifyCodeEditText code = new VerifyCodeEditText(activity);
        activity.addContentView(code, new ViewGroup.LayoutParams(600, 120));
        code.setConfig(new VerifyCodeEditText.VerifyCodeConfig().setCodeLength(4));
        final List<String> finished = new ArrayList<>();
        code.setOnTextFinishListener(finished::add);
        EditText input = code.findViewById(R.id.lg_input_verify_code_edit_text);
        input.setText("12");
        assertEquals("12", code.getVerifyCodeText());
        assertTrue(finished.isEmpty());
        input.setText("123456");
        assertEquals("[1234]", finished.toString());
        code.clearCode();
        assertEquals("", code.getVerifyCodeText());
    }
}
