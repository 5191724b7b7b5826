package com.ss.union.game.sdk.ad.ad_mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bytedance.applog.AppLog;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ss.union.game.sdk.GameSdkTestSupport;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdInterstitialFullAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdRewardVideoAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdSplashAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdInterstitialFullAd;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdRewardVideoAd;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdSplashAd;
import com.ss.union.game.sdk.common.util.PreferenceStore;
import com.ss.union.game.sdk.common.util.reflect.ReflectHelper;
import com.ss.union.game.sdk.common.util.reflect.Reflector;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import fendevia.privacy.AdPrivacyConfig;

@RunWith(RobolectricTestRunner.class)
public class MediationAdTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        GameSdkTestSupport.startSdk();
        activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        TTAdSdk.setSlotConfig("{\"902002\":{\"ecpm\":\"150\"},\"902003\":{\"ecpm\":\"80\"},\"903001\":{}}");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View adPanel() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    private void clickClose() {
        ViewGroup panel = (ViewGroup) adPanel();
        for (int i = 0; i < panel.getChildCount(); i++) {
            if (panel.getChildAt(i) instanceof Button) {
                panel.getChildAt(i).performClick();
            }
        }
    }

    private List<String> adEvents() throws Exception {
        List<String> out = new ArrayList<>();
        for (Object[] e : AppLog.getEvents()) {
            if (AdEventReporter.EVENT.equals(e[0]) && "interstitialfull".equals(((JSONObject) e[1]).getString("ad_type"))) {
                out.add(((JSONObject) e[1]).getString("action"));
            }
        }
        return out;
    }

    @Test
    public void gameLoadsAndWatchesRewardAd() {
        LGMediationAdRewardVideoAdDTO dto = new LGMediationAdRewardVideoAdDTO();
        dto.context = activity;
        dto.codeID = "902002";
        dto.rewardName = "gold";
        dto.rewardAmount = 10;
        final LGMediationAdRewardVideoAd[] loaded = new LGMediationAdRewardVideoAd[1];
        TrackedMediationAdService.getInstance().loadRewardAd(activity, dto, new LGMediationAdService.MediationRewardVideoAdListener() {
            @Override
            public void onRewardVideoCached(LGMediationAdRewardVideoAd ad) {
                events.add("cached");
            }

            @Override
            public void onRewardVideoAdLoad(LGMediationAdRewardVideoAd ad) {
                loaded[0] = ad;
                events.add("load");
            }

            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }
        });
        assertTrue("callbacks wait for the main thread", events.isEmpty());
        idle();
        assertEquals("[load, cached]", events.toString());
        assertTrue(loaded[0].isReady());
        events.clear();
        loaded[0].setInteractionCallback(new LGMediationAdRewardVideoAd.InteractionCallback() {
            public void onRewardedAdShow() {
                events.add("show");
            }

            public void onRewardClick() {
                events.add("click");
            }

            public void onRewardedAdClosed() {
                events.add("close");
            }

            public void onSkippedVideo() {
                events.add("skip");
            }

            public void onVideoComplete() {
                events.add("complete");
            }

            public void onRewardVerify(boolean verify, int amount, String name) {
                events.add("reward " + amount + " " + name);
            }
        });
        loaded[0].showRewardVideoAd(activity);
        adPanel().performClick();
        clickClose();
        assertEquals("[show, click, complete, reward 10 gold, close]", events.toString());
        assertTrue(loaded[0].getEcpm().contains("\"ecpm\":\"150\""));
        assertTrue(loaded[0].getEcpm().contains("\"requestId\":\"req-"));
    }

    @Test
    public void loadsCheckTheirRequestAndSlot() {
        LGMediationAdService service = TrackedMediationAdService.getInstance();
        LGMediationAdService.MediationInterstitialFullAdListener listener = new LGMediationAdService.MediationInterstitialFullAdListener() {
            public void onInterstitialFullCached(LGMediationAdInterstitialFullAd ad) {
            }

            public void onInterstitialFullAdLoad(LGMediationAdInterstitialFullAd ad) {
                events.add("load");
            }

            public void onError(int code, String message) {
                events.add("error " + code);
            }
        };
        service.loadInterstitialFullAd(activity, null, listener);
        LGMediationAdInterstitialFullAdDTO noContext = new LGMediationAdInterstitialFullAdDTO();
        noContext.codeID = "902003";
        service.loadInterstitialFullAd(activity, noContext, listener);
        LGMediationAdInterstitialFullAdDTO noCode = new LGMediationAdInterstitialFullAdDTO();
        noCode.context = activity;
        service.loadInterstitialFullAd(activity, noCode, listener);
        assertEquals("bad requests are refused at once", "[error -203, error -203, error -203]", events.toString());
        events.clear();
        LGMediationAdInterstitialFullAdDTO unknown = new LGMediationAdInterstitialFullAdDTO();
        unknown.context = activity;
        unknown.codeID = "999999";
        service.loadInterstitialFullAd(activity, unknown, listener);
        idle();
        assertEquals("[error 40004]", events.toString());
    }

    @Test
    public void trackedInterstitialReportsShowsAndInteractions() throws Exception {
        LGMediationAdInterstitialFullAdDTO dto = new LGMediationAdInterstitialFullAdDTO();
        dto.context = activity;
        dto.codeID = "902003";
        final LGMediationAdInterstitialFullAd[] loaded = new LGMediationAdInterstitialFullAd[1];
        TrackedMediationAdService.getInstance().loadInterstitialFullAd(activity, dto, new LGMediationAdService.MediationInterstitialFullAdListener() {
            public void onInterstitialFullCached(LGMediationAdInterstitialFullAd ad) {
            }

            public void onInterstitialFullAdLoad(LGMediationAdInterstitialFullAd ad) {
                loaded[0] = ad;
            }

            public void onError(int code, String message) {
            }
        });
        idle();
        loaded[0].setInteractionCallback(new LGMediationAdInterstitialFullAd.InteractionCallback() {
            public void onInterstitialFullShow() {
                events.add("show");
            }

            public void onInterstitialFullClick() {
                throw new IllegalStateException("the game's own fault");
            }

            public void onInterstitialFullClosed() {
                events.add("close");
            }

            public void onSkippedVideo() {
            }

            public void onVideoComplete() {
                events.add("complete");
            }
        });
        loaded[0].showInterstitialFullAd(activity);
        loaded[0].showInterstitialFullAd(activity);
        adPanel().performClick();
        clickClose();
        assertEquals("[show, complete, close]", events.toString());
        assertEquals("[show_called, show, show_called, show_too_frequent, click, video_complete, close]",
                adEvents().toString());
    }

    @Test
    public void splashLoadsRendersAndFailsForUnknownSlot() {
        LGMediationAdSplashAdDTO dto = new LGMediationAdSplashAdDTO();
        dto.context = activity;
        dto.codeID = "903001";
        LGMediationAdService.MediationSplashAdListener listener = new LGMediationAdService.MediationSplashAdListener() {
            public void onSplashAdLoad(LGMediationAdSplashAd ad) {
                events.add("load");
            }

            public void onSplashRenderSuccess(LGMediationAdSplashAd ad) {
                events.add("render");
                ad.showSplashAd((ViewGroup) activity.findViewById(android.R.id.content));
            }

            public void onError(int code, String message) {
                events.add("error " + code);
            }
        };
        TrackedMediationAdService.getInstance().loadSplashAd(activity, dto, listener);
        dto.codeID = "nope";
        TrackedMediationAdService.getInstance().loadSplashAd(activity, dto, listener);
        idle();
        assertEquals("[load, render, error 40004]", events.toString());
    }

    @Test
    public void personalisedAdsSwitchAndPrivacyConfigAsTheSdkReachesThem() throws Exception {
        ReflectHelper.onClass("com.ss.union.game.sdk.ad.ad_mediation.impl.LGMediationAdServiceImpl")
                .call("getInstance").call("configPersonalAdsSwitchIsOn", Boolean.FALSE);
        assertEquals("0", PreferenceStore.getInstance().getString("lg_personal_ads_type", "-1"));
        assertEquals("0", TrackedMediationAdService.getInstance().personalizedAdsStatus());
        assertTrue(TTAdSdk.getAdConfig().getData().contains("{\"name\":\"personal_ads_type\",\"value\":\"0\"}"));
        TrackedMediationAdService.getInstance().configPersonalAdsSwitchIsOn(true);
        assertEquals("[{\"name\":\"personal_ads_type\",\"value\":\"1\"}]", TTAdSdk.getAdConfig().getData());

        Object config = Reflector.forName("com.ss.union.game.sdk.ad.ad_mediation.impl.LGMediationAdServiceImpl")
                .call("getInstance").call("getAdPrivacyConfig").getObject();
        assertTrue(config instanceof AdPrivacyConfig);
        TrackedMediationAdService.getInstance().updateAdPrivacyConfigOaid("oaid-1");
        assertEquals("oaid-1", ((AdPrivacyConfig) config).getDevOaid());
        assertNotNull(TrackedMediationAdService.getInstance().getSDKVersion());
        assertFalse(TrackedMediationAdService.getInstance().getUserValueGroup().isEmpty());
    }
}
