// Stand-in for the client-bidding ad network SDKs (Kuaishou, YLH; not available here): one
// instance per network. It initialises for a non-empty app id; slots are configured with
// configSlot (eCPM, answer delay); a splash load answers on the main thread with a plain ad, or
// with an error for an empty or unknown slot. It records the bid results it is told.
package adnetwork.standin;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdNetworkSdk {
    public static final AdNetworkSdk KS = new AdNetworkSdk("ks");
    public static final AdNetworkSdk YLH = new AdNetworkSdk("ylh");

    public final String name;
    private String appId;
    private boolean personalAds;
    private final Map<String, long[]> slots = new HashMap<>();
    /** Each entry: slot id, win, loss reason. */
    public final List<Object[]> bidResults = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AdNetworkSdk(String name) {
        this.name = name;
    }

    public boolean init(Context context, String appId, boolean personalAds) {
        if (context == null || TextUtils.isEmpty(appId)) {
            return false;
        }
        this.appId = appId;
        this.personalAds = personalAds;
        return true;
    }

    public boolean isInitialised() {
        return appId != null;
    }

    public boolean isPersonalAds() {
        return personalAds;
    }

    /** eCPM in cents; the load answers after delayMs. */
    public void configSlot(String slotId, long ecpm, long delayMs) {
        slots.put(slotId, new long[]{ecpm, delayMs});
    }

    public void reset() {
        appId = null;
        slots.clear();
        bidResults.clear();
    }

    public void sendBidResult(String slotId, boolean win, int lossReason) {
        bidResults.add(new Object[]{slotId, win, lossReason});
    }

    public interface SplashListener {
        void onLoaded(SplashAd ad);

        void onError(int code, String msg);
    }

    public interface InteractionListener {
        void onShow();

        void onClick();

        void onSkip();

        void onClose();
    }

    public void loadSplash(final String slotId, final SplashListener listener) {
        final long[] slot = slotId == null ? null : slots.get(slotId);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isInitialised()) {
                    listener.onError(1001, name + " not initialised");
                } else if (TextUtils.isEmpty(slotId) || slot == null) {
                    listener.onError(1002, name + ": no ad for slot " + slotId);
                } else {
                    listener.onLoaded(new SplashAd(slotId, slot[0]));
                }
            }
        }, slot == null ? 0 : slot[1]);
    }

    public class SplashAd {
        public final String slotId;
        public final long ecpm;
        private InteractionListener listener;
        private boolean shown;

        SplashAd(String slotId, long ecpm) {
            this.slotId = slotId;
            this.ecpm = ecpm;
        }

        public void setInteractionListener(InteractionListener listener) {
            this.listener = listener;
        }

        public boolean isShown() {
            return shown;
        }

        /** A coloured panel with the network's name; a tap is a click, Skip closes it. */
        public void show(ViewGroup container) {
            if (shown || container == null) {
                return;
            }
            shown = true;
            final FrameLayout panel = new FrameLayout(container.getContext());
            panel.setBackgroundColor(Color.rgb(30, 120, 70));
            TextView label = new TextView(container.getContext());
            label.setText("广告 " + name);
            label.setTextColor(Color.WHITE);
            panel.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
            Button skip = new Button(container.getContext());
            skip.setText("跳过");
            panel.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
            panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick();
                    }
                }
            });
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewGroup) panel.getParent()).removeView(panel);
                    if (listener != null) {
                        listener.onSkip();
                        listener.onClose();
                    }
                }
            });
            container.addView(panel, new ViewGroup.LayoutParams(-1, -1));
            if (listener != null) {
                listener.onShow();
            }
        }
    }
}
