package com.meishu.sdk.platform.topon.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alimm.tanx.core.ad.bean.AdInfo;
import com.alimm.tanx.core.ad.loader.ITanxRequestLoader;
import com.alimm.tanx.core.request.AdRequest;
import com.alimm.tanx.core.request.TanxAdSlot;
import com.alimm.tanx.core.request.TanxError;
import com.alimm.tanx.ui.model.NewBaseModel;
import com.elravo.adn.huichuan.api.HcSlotAdData;
import com.elravo.adn.huichuan.data.HcDownloadInfo;
import com.elravo.adn.huichuan.view.ui.dialog.DownloadDialogContract;
import com.elravo.adn.huichuan.view.ui.dialog.HcDownLoadDialog;
import com.meishu.sdk.core.ad.recycler.MsRecyclerAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private final List<String> events = new ArrayList<>();

    @Test
    public void meishuAdsShowThroughTopOn() {
        Application app = RuntimeEnvironment.getApplication();
        MsRecyclerAd template = new MsRecyclerAd(app, true, 2, "T");
        MsRealNativeAd templateAd = new MsRealNativeAd(app, template);
        assertTrue(templateAd.isNativeExpress());
        View view = templateAd.getAdMediaView();
        view.performClick();
        template.finishVideo();
        assertEquals("[impression, video_start, click, video_end]", templateAd.events.toString());

        MsRecyclerAd video = new MsRecyclerAd(app, false, 2, "V");
        MsRealNativeAd videoAd = new MsRealNativeAd(app, video);
        assertEquals("V", videoAd.getTitle());
        assertEquals("file:///android_asset/ms/1.png", videoAd.getVideoUrl());
        assertNull(videoAd.getImageUrlList());
        ViewGroup media = (ViewGroup) videoAd.getAdMediaView();
        videoAd.prepare(media, null);
        videoAd.getCustomAdContainer().performClick();
        video.finishVideo();
        assertEquals("[impression, video_start, click, video_end]", videoAd.events.toString());
        videoAd.destroy();
        assertFalse(videoAd.isValid());

        MsRealNativeAd imageAd = new MsRealNativeAd(app, new MsRecyclerAd(app, false, 1, "I"));
        assertEquals(2, imageAd.getImageUrlList().size());
        assertNull(imageAd.getAdMediaView());
    }

    private class Model extends NewBaseModel {
        @Override
        protected void onSuccess(AdInfo adInfo) {
            events.add("success " + adInfo.pid);
        }

        @Override
        protected void timerCancelNotify(AdInfo adInfo, boolean success, int code) {
            events.add("notify " + success + " " + code);
        }

        @Override
        protected String getScene() {
            return "splash";
        }
    }

    private final ITanxRequestLoader.ITanxRequestListener tanxListener = new ITanxRequestLoader.ITanxRequestListener() {
        public void onError(TanxError error) {
            events.add("error " + error.getMessage());
        }

        public void onTimeOut() {
            events.add("timeout");
        }
    };

    @Test
    public void tanxModelSendsOneRequestAndTimesOut() {
        AdRequest.configSlot("fast", 0);
        AdRequest.configSlot("slow", 3000);
        new Model().sendRequest(new TanxAdSlot("fast"), tanxListener, 1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[success fast, notify true 0]", events.toString());

        events.clear();
        Model model = new Model();
        model.sendRequest(new TanxAdSlot("slow"), tanxListener, 1000);
        try {
            model.sendRequest(new TanxAdSlot("fast"), null, 1000);
            throw new AssertionError("a model takes one request");
        } catch (IllegalStateException expected) {
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("the first listener hears the time-out; the late answer is dropped",
                "[timeout, notify false -10]", events.toString());

        events.clear();
        new Model().sendRequest(new TanxAdSlot("none"), tanxListener);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[error no ad for pid none]", events.toString());
    }

    @Test
    public void huichuanDownloadConfirmation() {
        Application app = RuntimeEnvironment.getApplication();
        HcDownLoadDialog.launch(app, new HcDownloadInfo("Chess", "com.example.chess", 20 * 1024 * 1024),
                HcDownLoadDialog.getDownloadPopTime(new HcSlotAdData("s1",
                        new HcSlotAdData.Config().put("s1", "noah_downloadpop_time", 5))),
                new DownloadDialogContract.Listener() {
                    public void onConfirm() {
                        events.add("confirm");
                    }

                    public void onCancel() {
                        events.add("cancel");
                    }
                });
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(5000, intent.getLongExtra("dismiss_time", 0));
        Activity dialog = Robolectric.buildActivity(HcDownLoadDialog.class, intent).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("下载Chess？（20 MB）", ((TextView) layout.getChildAt(0)).getText().toString());
        ((Button) layout.getChildAt(1)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals("[confirm]", events.toString());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void hiddenApiExemption() throws Exception {
        Class<?> c = Class.forName("com.android.internal.util.DefaultHiddenApiExempter");
        java.lang.reflect.Constructor<?> ctor = c.getDeclaredConstructor();
        ctor.setAccessible(true);
        java.lang.reflect.Method exempt = c.getMethod("exempt", android.content.Context.class);
        exempt.setAccessible(true);
        assertTrue((Boolean) exempt.invoke(ctor.newInstance(), RuntimeEnvironment.getApplication()));
    }
}
