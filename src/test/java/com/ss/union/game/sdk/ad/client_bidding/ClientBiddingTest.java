package com.ss.union.game.sdk.ad.client_bidding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ss.union.game.sdk.GameSdkTestSupport;
import com.ss.union.game.sdk.ad.ad_mediation.LGMediationAdService;
import com.ss.union.game.sdk.ad.ad_mediation.TrackedMediationAdService;
import com.ss.union.game.sdk.ad.ad_mediation.config.LGMediationAdConfigManager;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdSplashAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdSplashAd;
import com.ss.union.game.sdk.ad.client_bidding.constant.CBBiddingLossReason;
import com.ss.union.game.sdk.ad.client_bidding.manager.CBConfigManager;
import com.ss.union.game.sdk.common.util.PreferenceStore;
import com.ss.union.game.sdk.common.util.flow.TaskFlow;
import com.ss.union.game.sdk.core.base.config.AppIdManager;
import com.ss.union.game.sdk.core.base.init.task.InitAdTask;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import adnetwork.standin.AdNetworkSdk;

@RunWith(RobolectricTestRunner.class)
public class ClientBiddingTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        GameSdkTestSupport.startSdk();
        activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        AdNetworkSdk.KS.reset();
        AdNetworkSdk.YLH.reset();
        // The player turned personalised ads off earlier.
        PreferenceStore.getInstance().putString("lg_personal_ads_type", "0");
        // The SDK's init runs the ad task: ad config, then the bidding config from the server.
        AppIdManager.init();
        new TaskFlow().addTask(new InitAdTask()).start();
        GameSdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AdNetworkSdk.YLH.isInitialised();
            }
        });
        TTAdSdk.setSlotConfig("{\"cb_splash\":{\"custom_class\":"
                + "\"com.ss.union.game.sdk.ad.client_bidding.adapter.CBSplashAdapter\","
                + "\"adn_slot_id\":\"cb_splash_1\",\"bidding\":1}}");
    }

    private LGMediationAdSplashAd[] loadSplash() {
        final LGMediationAdSplashAd[] loaded = new LGMediationAdSplashAd[1];
        LGMediationAdSplashAdDTO dto = new LGMediationAdSplashAdDTO();
        dto.context = activity;
        dto.codeID = "cb_splash";
        dto.timeOut = 5000;
        TrackedMediationAdService.getInstance().loadSplashAd(activity, dto, new LGMediationAdService.MediationSplashAdListener() {
            public void onSplashAdLoad(LGMediationAdSplashAd ad) {
                events.add("load");
            }

            public void onSplashRenderSuccess(LGMediationAdSplashAd ad) {
                loaded[0] = ad;
            }

            public void onError(int code, String message) {
                events.add("error " + message);
            }
        });
        return loaded;
    }

    private static String bids(AdNetworkSdk sdk) {
        List<String> out = new ArrayList<>();
        for (Object[] r : sdk.bidResults) {
            out.add(Arrays.toString(r));
        }
        return out.toString();
    }

    @Test
    public void initReadsAdConfigAndBiddingConfigThenHighestEcpmSplashWins() {
        assertTrue(LGMediationAdConfigManager.allowShowNotify());
        assertEquals("[{\"name\":\"personal_ads_type\",\"value\":\"0\"}]", TTAdSdk.getAdConfig().getData());
        assertEquals(5, CBConfigManager.getRitAdTypeBySlotId("902002"));
        assertEquals(2000, CBConfigManager.biddingOutTime());
        assertTrue(AdNetworkSdk.KS.isInitialised());
        assertFalse("the player's choice reaches the networks", AdNetworkSdk.KS.isPersonalAds());

        AdNetworkSdk.KS.configSlot("ks_splash_1", 300, 0);
        AdNetworkSdk.YLH.configSlot("ylh_splash_1", 500, 0);
        LGMediationAdSplashAd[] loaded = loadSplash();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[load]", events.toString());
        assertEquals("[[ks_splash_1, false, " + CBBiddingLossReason.LOW_PRICE.getLossReason() + "]]", bids(AdNetworkSdk.KS));
        assertTrue(loaded[0].getEcpm().contains("500"));

        loaded[0].setInteractionCallback(new LGMediationAdSplashAd.InteractionCallback() {
            public void onSplashAdShow() {
                events.add("show");
            }

            public void onSplashAdClick() {
                events.add("click");
            }

            public void onSplashAdSkip() {
                events.add("skip");
            }

            public void onSplashAdDismiss() {
                events.add("dismiss");
            }
        });
        FrameLayout container = new FrameLayout(activity);
        loaded[0].showSplashAd(container);
        ViewGroup panel = (ViewGroup) container.getChildAt(0);
        panel.performClick();
        panel.getChildAt(1).performClick();
        assertEquals("[load, show, click, skip, dismiss]", events.toString());
    }

    @Test
    public void biddingEndsAtItsTimeOutAndTellsTheSlowNetwork() {
        AdNetworkSdk.KS.configSlot("ks_splash_1", 900, 4000);
        AdNetworkSdk.YLH.configSlot("ylh_splash_1", 100, 0);
        LGMediationAdSplashAd[] loaded = loadSplash();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("still bidding", events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("[load]", events.toString());
        assertTrue(loaded[0].getEcpm().contains("100"));
        assertEquals("[[ks_splash_1, false, " + CBBiddingLossReason.TIME_OUT.getLossReason() + "]]", bids(AdNetworkSdk.KS));
    }

    @Test
    public void noNetworkHasAnAdSoTheLoadFails() {
        LGMediationAdSplashAd[] loaded = loadSplash();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("error load error"));
        assertEquals("[[ks_splash_1, false, " + CBBiddingLossReason.NO_AD.getLossReason() + "]]", bids(AdNetworkSdk.KS));
    }
}
