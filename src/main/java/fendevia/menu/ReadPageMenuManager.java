/*
 * Holds the reading-page menu banner list fetched from the server and hands out one item per call
 * in rotation, plus image helpers for showing it. requestConfig replaces the static cachedConfig
 * when a successful response carries a banner object. nextBanner then cycles through all items or,
 * when ads are prevented, through nextVipItem's filtered list, and both share rotateIndex.
 * loadImage serves a bitmap from the Volley memory cache or fetches it, and setGrayed and
 * roundCorners change how it is drawn.
 */
package fendevia.menu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import fendevia.request.RequestParams;

/**
 * 阅读页菜单栏运营位 全局管理器
 */
public class ReadPageMenuManager {
    public static final String TAG = "ReadPageMenuOperationManager";
    private static ReadPageMenuManager instance;

    /**
     * Fraction by which buildGrayFilter darkens the colour channels.
     */
    private static final float dimRatio = 0.4f;

    /**
     * Position of the next item. It is shared by the full and filtered rotations and wraps to 0
     * when it runs past the list.
     */
    private int rotateIndex;

    private ReadPageMenuManager() {
    }

    public static boolean isBitmapInvalid(Bitmap photo) {
        if (photo == null) {
            return true;
        }
        return photo.isRecycled();
    }

    public static ReadPageMenuManager getInstance() {
        if (instance == null) {
            synchronized (ReadPageMenuManager.class) {
                if (instance == null) {
                    instance = new ReadPageMenuManager();
                }
            }
        }
        return instance;
    }

    public static class BannerConfig {
        private int id;
        private List<BannerItem> items;

        public int getId() {
            return id;
        }

        public List<BannerItem> getItems() {
            return items;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setItems(List<BannerItem> items) {
            this.items = items;
        }
    }

    public static class BannerItem {
        private long id;
        private String imgUrl;
        private String url;
        private String showUserType;

        public void setUrl(String url) {
            this.url = url;
        }

        public long getId() {
            return id;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getShowUserType() {
            return showUserType;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setShowUserType(String showUserType) {
            this.showUserType = showUserType;
        }
    }

    /**
     * Last parsed config, shared across instances. It stays null until the first successful
     * request and is kept unchanged when a response fails or cannot be parsed.
     */
    private static BannerConfig cachedConfig;

    /**
     * @return 展示的下一个运营位
     */
    public synchronized BannerItem nextBanner() {
        // Null or empty items give null. With three items and rotateIndex 3, the index wraps to 0,
        // the first item is returned and the index is left at 1.
        if (cachedConfig == null || cachedConfig.getItems() == null
                || cachedConfig.getItems().size() <= 0) {
            PluginRely.logI(TAG, "  阅读页菜单栏广告位 广告数据为空");
            return null;
        }

        if (AdUtil.isPreventAd()) {
            return nextVipItem();
        }

        if (rotateIndex >= cachedConfig.getItems().size()) {
            rotateIndex = 0;
        }
        BannerItem item = cachedConfig.getItems().get(rotateIndex);
        rotateIndex++;
        return item;
    }

    /**
     * Rebuilds the list on each call, leaving out items whose showUserType equals
     * CONSTANT.VALUE_NOVIP. With items A (that type), B and C, the list is B and C, and a
     * rotateIndex of 2 wraps to 0 and returns B. nextBanner advances the same index, so switching
     * between paths continues from the shared position.
     */
    private synchronized BannerItem nextVipItem() {
        if (cachedConfig == null || cachedConfig.getItems() == null
                || cachedConfig.getItems().size() <= 0) {
            PluginRely.logI(TAG, "  阅读页菜单栏广告位 广告数据为空");
            return null;
        }

        List<BannerItem> items = cachedConfig.getItems();
        List<BannerItem> validItems = new ArrayList<>();
        for (BannerItem item : items) {
            if (item == null) {
                continue;
            }
            if (!CONSTANT.VALUE_NOVIP.equals(item.showUserType)) {
                validItems.add(item);
            }
        }

        if (Util.isEmpty(validItems)) {
            PluginRely.logI(TAG, "  阅读页菜单栏广告位 vip可展示的数据为空");
            return null;
        }

        if (rotateIndex >= validItems.size()) {
            rotateIndex = 0;
        }
        BannerItem item = validItems.get(rotateIndex);
        rotateIndex++;
        return item;
    }

    /**
     * Multiplies red, green and blue by 1 - dimRatio = 0.6 and leaves alpha untouched, so a
     * channel value of 200 becomes 120.
     */
    private static ColorMatrixColorFilter buildGrayFilter() {
        ColorMatrix cm = new ColorMatrix();
        float s = 1 - dimRatio;
        cm.set(new float[]{
                s, 0, 0, 0, 0,
                0, s, 0, 0, 0,
                0, 0, s, 0, 0,
                0, 0, 0, 1, 0
        });
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * Missing fields become 0 or empty strings through the opt calls. With no items array or an
     * empty one, the config keeps null items, which nextBanner treats as empty. Item ids are read
     * as int and stored as long.
     */
    private BannerConfig parseConfig(JSONObject js) {
        if (js == null) {
            return null;
        }
        // {"id":1, "items": [{"id":11,"imgUrl":"URL1","url":"CU1"}]}
        BannerConfig config = new BannerConfig();

        config.setId(js.optInt("id"));
        JSONArray itemArr = js.optJSONArray("items");
        if (itemArr == null || itemArr.length() == 0) {
            return config;
        }

        List<BannerItem> items = new ArrayList<>();

        int size = itemArr.length();
        for (int i = 0; i < size; i++) {
            JSONObject bannerItem = itemArr.optJSONObject(i);
            BannerItem item = new BannerItem();
            item.setId(bannerItem.optInt("id"));
            item.setImgUrl(bannerItem.optString("imgUrl"));
            item.setUrl(bannerItem.optString("url"));
            item.setShowUserType(bannerItem.optString("showUserType"));
            items.add(item);
        }

        config.setItems(items);

        return config;
    }

    /**
     * Sends the signed user-name query to the menu operation URL. The listener accepts only code 0
     * together with a body.banner object.
     */
    public void requestConfig() {
        PluginRely.IPluginHttpListener listener = (actionID, obj, msg) -> {
            // 5 为数据返回事件
            if (actionID == 5) {
                try {
                    JSONObject o = new JSONObject(String.valueOf(obj));
                    int code = o.optInt("code", -1);
                    if (code != 0) {
                        return;
                    }
                    JSONObject body = o.optJSONObject("body");
                    if (body == null) {
                        return;
                    }

                    JSONObject bannerObj = body.optJSONObject("banner");
                    if (bannerObj != null) {
                        // Only a present banner replaces the cache; a success without one keeps
                        // the old config.
                        cachedConfig = parseConfig(bannerObj);
                    }
                } catch (Throwable e) {
                    // 解析失败时保留原有配置
                }
            }
        };

        Map<String, String> params = new HashMap<>();
        params.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(params);
        String js = RequestParams.toQuery(params, "usr");
        String requestUrl = PluginRely.appendURLParam(URL.URL_READ_MENU_OPERATION + js);
        PluginRely.getUrlString(true, requestUrl, listener, null);
        PluginRely.logI(TAG, " requestUrl = " + requestUrl);
    }

    public void refresh() {
        requestConfig();
    }

    /**
     * oldBitmap is true when the image came from the memory cache and false when it arrived from
     * the network.
     */
    public interface ImageLoadCallback {
        void onSuccess(Bitmap bitmap, boolean oldBitmap);

        void onError();
    }

    /**
     * Works only on the main thread; calls from any other thread return without a callback. It
     * first checks the memory cache under a key derived from the URL, reports an empty URL as an
     * error, and otherwise requests the image through VolleyLoader with the given bitmap config.
     */
    public static void loadImage(String imgUrl, final ImageLoadCallback callback, Bitmap.Config config) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }

        String key = PluginRely.getDownloadFullIconPathHashCode(imgUrl);

        // 内存中
        Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(key);
        // A null or recycled cached bitmap falls through to the network path.
        if (isBitmapInvalid(bitmap)) {
            // no-op
        } else {
            if (callback != null) {
                callback.onSuccess(bitmap, true);
            }
            return;
        }

        // 内存中没有图片，需要网络请求
        if (StringUtil.isEmpty(imgUrl)) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        VolleyLoader.getInstance().get(imgUrl, key, new ImageListener() {
            @Override
            public void onErrorResponse(ErrorVolley error) {
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                if (callback != null) {
                    callback.onSuccess(response.getBitmap(), false);
                }
            }
        }, config);
    }

    /**
     * Sets the filter on the view's current drawable and sets the drawable back so the view
     * redraws. A view without a drawable is left as it is.
     */
    public static void setGrayed(ImageView imageView, boolean isGrayed) {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            if (isGrayed) {
                drawable.setColorFilter(buildGrayFilter());
            } else {
                drawable.setColorFilter(null);
            }
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap of the same size and leaves the source unchanged.
     */
    public static Bitmap roundCorners(Bitmap source, float outerRadiusPx) {
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rectSrc = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rectSrc);

        paint.setAntiAlias(true);

        // 先画个背景
        canvas.drawRoundRect(rectF, outerRadiusPx, outerRadiusPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rectSrc, rectSrc, paint);
        return output;
    }

}
