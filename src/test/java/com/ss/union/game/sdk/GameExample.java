package com.ss.union.game.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ss.union.game.sdk.ad.ad_mediation.LGMediationAdService;
import com.ss.union.game.sdk.ad.ad_mediation.TrackedMediationAdService;
import com.ss.union.game.sdk.ad.ad_mediation.dto.LGMediationAdRewardVideoAdDTO;
import com.ss.union.game.sdk.ad.ad_mediation.type.LGMediationAdRewardVideoAd;
import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.core.base.config.LGOptAdConfigManager;
import com.ss.union.game.sdk.core.LGSDKCore;
import com.ss.union.game.sdk.core.base.init.callback.LGRequestPermissionCallback;
import com.ss.union.game.sdk.core.base.personalProtection.LGPersonalWindowCallback;
import com.ss.union.game.sdk.core.init.callback.LGSdkInitCallback;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import fendevia.request.PermissionRequester;

/**
 * A game's part, as a game calls the SDK: init, then the privacy page, then a permission, then a
 * reward ad. Runs
 * under Robolectric with the backend stand-in as the SDK's server; the user's taps are played by
 * the runner. `mvn test -Dtest=GameExample -Dsurefire.failIfNoSpecifiedTests=false`
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /** The game's code. */
    static class Game {
        final Activity activity;

        Game(Activity activity) {
            this.activity = activity;
        }

        void start() {
            LGSDKCore.init(activity, new LGSdkInitCallback() {
                @Override
                public void onInitSuccess(String uid, String openId, String token, String extra) {
                    System.out.println("game: signed in, uid " + uid + ", open id " + openId);
                    showPrivacy();
                }

                @Override
                public void onInitFailed(int code, String message) {
                    System.out.println("game: init failed " + code + " " + message);
                }
            });
        }

        void showPrivacy() {
            LGSDKCore.getPersonalProtectionService().openPersonalPrivacySettingWindow(new LGPersonalWindowCallback() {
                @Override
                public void onShow() {
                    System.out.println("game: privacy page shown");
                }

                @Override
                public void onClose() {
                    System.out.println("game: privacy page closed");
                    askPhoneState();
                }
            });
        }

        void askPhoneState() {
            LGSDKCore.requestPermission(true, new String[]{Manifest.permission.READ_PHONE_STATE}, new LGRequestPermissionCallback() {
                @Override
                public void onRequestPermissionResult(List<String> granted, List<String> denied) {
                    System.out.println("game: granted " + granted + ", denied " + denied);
                    watchRewardAd();
                }
            });
        }

        void watchRewardAd() {
            LGMediationAdRewardVideoAdDTO dto = new LGMediationAdRewardVideoAdDTO();
            dto.context = activity;
            dto.codeID = LGOptAdConfigManager.getInstance().getNormalRitReward().get(0);
            dto.rewardName = "gold";
            dto.rewardAmount = 10;
            TrackedMediationAdService.getInstance().loadRewardAd(activity, dto, new LGMediationAdService.MediationRewardVideoAdListener() {
                @Override
                public void onRewardVideoCached(LGMediationAdRewardVideoAd ad) {
                }

                @Override
                public void onRewardVideoAdLoad(LGMediationAdRewardVideoAd ad) {
                    System.out.println("game: reward ad loaded, showing it");
                    ad.setInteractionCallback(new LGMediationAdRewardVideoAd.InteractionCallback() {
                        public void onRewardedAdShow() {
                            System.out.println("game: reward ad shown");
                        }

                        public void onRewardClick() {
                        }

                        public void onRewardedAdClosed() {
                            System.out.println("game: reward ad closed");
                        }

                        public void onSkippedVideo() {
                        }

                        public void onVideoComplete() {
                        }

                        public void onRewardVerify(boolean verify, int amount, String name) {
                            System.out.println("game: earned " + amount + " " + name);
                        }
                    });
                    ad.showRewardVideoAd(activity);
                }

                @Override
                public void onError(int code, String message) {
                    System.out.println("game: no reward ad " + code + " " + message);
                }
            });
        }
    }

    @Test
    public void run() throws Exception {
        GameSdkTestSupport.startSdk();
        // The ad mediation's slots (its server's config).
        TTAdSdk.setSlotConfig("{\"902002\":{\"ecpm\":\"150\"}}");
        Activity activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        final Activity host = activity;
        new Game(activity).start();
        GameSdkTestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return GameSdkTestSupport.topPage(host) != null;
            }
        });
        BaseFragment page = GameSdkTestSupport.topPage(activity);
        System.out.println("screen: " + page.getClass().getSimpleName());
        print(page.getView());
        System.out.println("user: closes the page");
        page.getView().findViewById(com.chaozh.iReaderFree.R.id.lg_personal_protection_close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        System.out.println("user: allows the phone permission");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Fragment requester = activity.getFragmentManager().findFragmentByTag(PermissionRequester.TAG);
        requester.onRequestPermissionsResult(PermissionRequester.REQUEST_CODE,
                new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup ad = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        System.out.println("screen: ad");
        print(ad);
        System.out.println("user: closes the ad");
        ad.getChildAt(1).performClick();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
