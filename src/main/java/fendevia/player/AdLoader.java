package fendevia.player;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;

import org.json.JSONObject;

/**
 * An ad slot of the player ("PLAYEBOTTOM" feed, "PLAYERPATCH" patch): the slot is supported when
 * the ad side gives a tactic for it; a load answers with the tactic's settings. The ad views
 * themselves belong to the ad module, which is not part of this program, so none is given.
 */
public class AdLoader {
    public interface AdLoadListener {
        void onLoadSuccess(Bundle bundle);

        void onLoadFail();

        void onVideoStart();

        void onVideoCompleted();
    }

    private final String mPosition;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdLoadListener mListener;
    private boolean mLoading;
    private boolean mVideo;
    private boolean mCountDown;
    private boolean mShowSuccess;
    private boolean mHotLaunch;
    private int mInterruptCount;
    private int mIntervalTime;
    private int mShowCount;
    private long mReadTime;
    private long mReadTimeSingle;
    private long mShowTime;
    private long mCloseTime;
    private String mShowTiming;

    public AdLoader(String position) {
        mPosition = position;
    }

    public void setListener(AdLoadListener listener) {
        mListener = listener;
    }

    public void init(Activity activity) {
    }

    private JSONObject tactic() {
        try {
            return new JSONObject(AdUtil.getAdTactic(ProxyFactory.createProxy(AdProxy.class), mPosition));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public boolean isSupport() {
        return tactic().length() > 0;
    }

    public void loadAd(Activity activity) {
        final JSONObject tactic = tactic();
        final AdLoadListener listener = mListener;
        mHandler.post(() -> {
            if (listener == null) {
                return;
            }
            if (tactic.length() == 0) {
                listener.onLoadFail();
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("AD_TYPE_VIDEO", tactic.optBoolean("video"));
            bundle.putBoolean("SHOW_AD_COUNT_DOWN", tactic.optBoolean("countDown"));
            bundle.putInt("SHOW_AD_INTERRUPT_LISTEN_NUM", tactic.optInt("interruptNum"));
            bundle.putInt("SHOW_AD_INTERVAL_TIME", tactic.optInt("interval"));
            bundle.putString("SHOW_AD_SHOWING_TIMING", tactic.optString("timing"));
            bundle.putLong("SHOW_AD_READ_TIME", tactic.optLong("readTime"));
            bundle.putLong("SHOW_AD_READ_TIME_SINGLEBOOK", tactic.optLong("readTimeSingle"));
            listener.onLoadSuccess(bundle);
        });
    }

    /** A slot loads when it is supported and not loading already. */
    public boolean needLoad() {
        return isSupport() && !mLoading;
    }

    /** Listening is interrupted once as many ads as the tactic names have shown. */
    public boolean needInterrupt() {
        return mInterruptCount > 0 && mShowCount >= mInterruptCount;
    }

    /** A book's patch ad waits for the interval after the last one closed. */
    public boolean canLoad(String bookId) {
        return isSupport() && System.currentTimeMillis() - mCloseTime >= mIntervalTime * 1000L;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    /** Listening time (ms) before the first patch ad. */
    public long getCoolDown() {
        return mReadTime;
    }

    public boolean isVideo() {
        return mVideo;
    }

    public boolean isShowCountDown() {
        return mCountDown;
    }

    public boolean isColdLaunch() {
        return !mHotLaunch;
    }

    public boolean isShowSuccess() {
        return mShowSuccess;
    }

    public void setFreeShowSuccess(boolean success) {
        mShowSuccess = success;
    }

    public void refreshShowTime() {
        mShowTime = System.currentTimeMillis();
    }

    public void recordCloseTime() {
        mCloseTime = System.currentTimeMillis();
    }

    public void recordShowCount() {
        mShowCount++;
    }

    public void setHotLaunch() {
        mHotLaunch = true;
    }

    public String getAdOrientation() {
        return "portrait";
    }

    public IAdView getAdView() {
        return null;
    }

    public int getIntervalTime() {
        return mIntervalTime;
    }

    public void destroy() {
        mListener = null;
    }

    public void setInterruptCount(int count) {
        mInterruptCount = count;
    }

    public void setShowTiming(String timing) {
        mShowTiming = timing;
    }

    public void setIntervalTime(int seconds) {
        mIntervalTime = seconds;
    }

    public void setVideo(boolean video) {
        mVideo = video;
    }

    public void setCountDown(boolean countDown) {
        mCountDown = countDown;
    }

    public void setReadTime(long readTime) {
        mReadTime = readTime;
    }

    public void setReadTimeSingle(long readTimeSingle) {
        mReadTimeSingle = readTimeSingle;
    }
}
