// Stand-in for the mediation ad SDK (not available here): plain local ads, no network.
// Loads answer on the caller's thread. A splash slot whose config names "custom_class" is loaded
// through that MediationCustomSplashLoader, with "adn_slot_id" as its network slot; it fails when
// the loader has not answered within the time-out.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.MediationConstant;
import com.bytedance.sdk.openadsdk.mediation.bridge.custom.splash.MediationCustomSplashLoader;
import com.bytedance.sdk.openadsdk.mediation.custom.MediationCustomServiceConfig;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class StandInAdNative implements TTAdNative {
    static final int ERROR_NO_SLOT = 40004;
    static final int ERROR_TIMEOUT = 40005;
    private static int requests;

    private final Context context;

    StandInAdNative(Context context) {
        this.context = context;
    }

    private JSONObject slotOrError(AdSlot slot, ErrorSink sink) {
        String codeId = slot == null ? null : slot.getCodeId();
        JSONObject config = TTAdSdk.getSlot(codeId);
        if (TextUtils.isEmpty(codeId)) {
            sink.error(ERROR_NO_SLOT, "code id is empty");
        } else if (config == null) {
            sink.error(ERROR_NO_SLOT, "no ad for code id " + codeId);
        }
        return config;
    }

    private StandInAd newAd(AdSlot slot, JSONObject config, boolean video) {
        return new StandInAd(slot.getCodeId(), config.optString("ecpm", "0"), video, "req-" + (++requests));
    }

    @Override
    public void loadBannerExpressAd(AdSlot slot, final NativeExpressAdListener listener) {
        JSONObject config = slotOrError(slot, new ErrorSink() {
            @Override
            public void error(int code, String msg) {
                listener.onError(code, msg);
            }
        });
        if (config != null) {
            List<TTNativeExpressAd> ads = new ArrayList<>();
            ads.add(newAd(slot, config, false));
            listener.onNativeExpressAdLoad(ads);
        }
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot slot, final FullScreenVideoAdListener listener) {
        JSONObject config = slotOrError(slot, new ErrorSink() {
            @Override
            public void error(int code, String msg) {
                listener.onError(code, msg);
            }
        });
        if (config != null) {
            StandInAd ad = newAd(slot, config, true);
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        }
    }

    @Override
    public void loadFeedAd(AdSlot slot, final FeedAdListener listener) {
        JSONObject config = slotOrError(slot, new ErrorSink() {
            @Override
            public void error(int code, String msg) {
                listener.onError(code, msg);
            }
        });
        if (config != null) {
            List<TTFeedAd> ads = new ArrayList<>();
            for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) {
                ads.add(newAd(slot, config, false));
            }
            listener.onFeedAdLoad(ads);
        }
    }

    @Override
    public void loadRewardVideoAd(AdSlot slot, final RewardVideoAdListener listener) {
        JSONObject config = slotOrError(slot, new ErrorSink() {
            @Override
            public void error(int code, String msg) {
                listener.onError(code, msg);
            }
        });
        if (config != null) {
            StandInAd ad = newAd(slot, config, true);
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached();
            listener.onRewardVideoCached(ad);
        }
    }

    @Override
    public void loadSplashAd(AdSlot slot, final CSJSplashAdListener listener, int timeOut) {
        JSONObject config = slotOrError(slot, new ErrorSink() {
            @Override
            public void error(int code, String msg) {
                listener.onSplashLoadFail(new CSJAdError(code, msg));
            }
        });
        if (config == null) {
            return;
        }
        String customClass = config.optString("custom_class", "");
        if (customClass.isEmpty()) {
            StandInAd ad = newAd(slot, config, false);
            listener.onSplashLoadSuccess(ad);
            listener.onSplashRenderSuccess(ad);
            return;
        }
        MediationCustomSplashLoader loader;
        try {
            loader = (MediationCustomSplashLoader) Class.forName(customClass).newInstance();
        } catch (Exception e) {
            listener.onSplashLoadFail(new CSJAdError(ERROR_NO_SLOT, "custom adapter not found: " + customClass));
            return;
        }
        new CustomSplashAd(slot, config, loader, listener, timeOut);
    }

    private interface ErrorSink {
        void error(int code, String msg);
    }

    /** A splash ad loaded and shown by a custom network adapter. */
    private class CustomSplashAd implements CSJSplashAd, MediationBaseManager, MediationCustomSplashLoader.Events,
            Runnable {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final AdSlot slot;
        private final String adnSlotId;
        private final MediationCustomSplashLoader loader;
        private final CSJSplashAdListener loadListener;
        private AdInteractionListener listener;
        private boolean settled;
        private String ecpm = "0";

        CustomSplashAd(AdSlot slot, JSONObject config, MediationCustomSplashLoader loader, CSJSplashAdListener l,
                       int timeOut) {
            this.slot = slot;
            this.adnSlotId = config.optString("adn_slot_id");
            this.loader = loader;
            this.loadListener = l;
            loader.attach(this, config.optInt("bidding", 0));
            if (timeOut > 0) {
                handler.postDelayed(this, timeOut);
            }
            loader.load(context, slot, new MediationCustomServiceConfig(adnSlotId));
        }

        @Override
        public void run() {
            onLoadFail(ERROR_TIMEOUT, "splash load timed out");
        }

        @Override
        public void onLoadSuccess(double price) {
            if (settled) {
                return;
            }
            settled = true;
            handler.removeCallbacks(this);
            if (price >= 0) {
                ecpm = String.valueOf(price);
            }
            loadListener.onSplashLoadSuccess(this);
            loadListener.onSplashRenderSuccess(this);
        }

        @Override
        public void onLoadFail(int code, String msg) {
            if (settled) {
                return;
            }
            settled = true;
            handler.removeCallbacks(this);
            loadListener.onSplashLoadFail(new CSJAdError(code, msg));
        }

        @Override
        public void onShow() {
            if (listener != null) {
                listener.onAdShow();
            }
        }

        @Override
        public void onClick() {
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onSkip() {
            if (listener != null) {
                listener.onAdSkip();
            }
        }

        @Override
        public void onDismiss() {
            if (listener != null) {
                listener.onAdClose();
            }
        }

        @Override
        public void setAdInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void showAd(Activity activity) {
            showAd((ViewGroup) activity.findViewById(android.R.id.content));
        }

        @Override
        public void showAd(ViewGroup container) {
            loader.showAd(container);
        }

        @Override
        public boolean isReady() {
            return loader.isReadyCondition() == MediationConstant.AdIsReadyStatus.AD_IS_READY;
        }

        @Override
        public MediationBaseManager getMediationManager() {
            return this;
        }

        @Override
        public void destroy() {
            loader.onDestroy();
        }

        @Override
        public MediationAdEcpmInfo getShowEcpm() {
            return getBestEcpm();
        }

        @Override
        public MediationAdEcpmInfo getBestEcpm() {
            return new MediationAdEcpmInfo("custom", loader.getClass().getSimpleName(), adnSlotId, ecpm, null,
                    slot.getCodeId(), null);
        }
    }
}
