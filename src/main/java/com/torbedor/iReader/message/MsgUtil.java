/*
 * Static helpers for the message center. initMessages calls the init endpoint and hands the
 * response's "body" field to PushManager. addAdaptiveScrollListener wraps the caller's scroll
 * listener in an ImageScrollListener whose flags depend on the current network type. loadImage and
 * loadAnimImage request a bitmap from ZyImageLoader and store the URL in the view's tag first. The
 * response callbacks compare that tag with the loaded URL, so a view that has been rebound to
 * another URL ignores the earlier result.
 */
package com.torbedor.iReader.message;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.torbedor.iReader.cache.extend.NetworkTypeHelper;
import com.torbedor.iReader.cache.glide.ZyImageLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.message.data.ActionCallback;
import com.torbedor.iReader.message.data.ActionResultFetcher;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.ui.view.AnimImageView;
import com.torbedor.iReader.ui.view.widget.ImageScrollListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息系统工具类.
 *
 */

public class MsgUtil {

    /**
     * Runs without returning anything: a failed request and a JSON parse error both end silently,
     * and setInitBody is then not called.
     */
    public static void initMessages() {
        // ActionResultFetcher.fetch calls onActionSuccess only after MsgResultParser.parse has
        // accepted the text, and it passes the raw response string.
        new ActionResultFetcher().fetch("/zybk/api/message/init", new ActionCallback<String>() {
            @Override
            public void onActionSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString does not throw on a missing key, so setInitBody is still called
                    // when "body" is absent.
                    String body = jsonObject.optString("body");
                    PushManager.getInstance().setInitBody(body);

                } catch (JSONException ignored) {

                }
            }

            @Override
            public void onActionFailed(String errMsg) {

            }
        });
    }

    /**
     * 消息中心列表添加滚动监听
     */
    public static void addAdaptiveScrollListener(RecyclerView mView, RecyclerView.OnScrollListener scrollListener) {
        // Rejects a null view at once, because its context is needed to read the network type.
        if (mView == null)
            throw new IllegalArgumentException("mView 不能为空");
        ImageScrollListener imageScrollListener = null;
        // Mapping of network type to constructor flags: TYPE_SLOW gives (true, true), TYPE_MOBILE
        // gives (false, true) and TYPE_WIFI gives (false, false). Any other type matches no case.
        int networkType = NetworkTypeHelper.getNetworkType(mView.getContext());
        switch (networkType) {
            case NetworkTypeHelper.TYPE_SLOW:
                imageScrollListener = new ImageScrollListener(true, true, scrollListener);
                break;
            case NetworkTypeHelper.TYPE_MOBILE:
                imageScrollListener = new ImageScrollListener(false, true, scrollListener);
                break;
            case NetworkTypeHelper.TYPE_WIFI:
                imageScrollListener = new ImageScrollListener(false, false, scrollListener);
                break;
            default:
                break;

        }
        // The caller's listener is not added directly here; it only reaches the RecyclerView
        // through the ImageScrollListener constructor.
        mView.addOnScrollListener(imageScrollListener);
    }

    public static void loadImage(final ImageView imageView, String imgUrl, int width, int height) {
        // The URL must be tagged before the request. The callback checks this tag, so when a
        // reused view has since been tagged with another URL, the older response is dropped.
        imageView.setTag(imgUrl);
        ZyImageLoader.getInstance().get(imgUrl, new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap img, String url, boolean isImmediate) {
                Object tagObj = imageView.getTag();
                if (tagObj != null && tagObj instanceof String) {
                    String tag = (String) tagObj;
                    if (tag.equals(url)) {
                        // Null and recycled bitmaps are skipped, so the view keeps its previous
                        // image.
                        if (img != null && !img.isRecycled()) {
                            imageView.setImageBitmap(img);
                        }
                    }
                }
            }

            // Load errors are ignored; the view keeps whatever it showed before.
            @Override
            public void onError(Exception e, String url, Drawable errorDrawable) {

            }
        }, width, height);
    }

    /**
     * Same tag-guarded loading as loadImage, but the bitmap goes to AnimImageView.setBitmap.
     */
    public static void loadAnimImage(final AnimImageView animView, String imgUrl, int width, int height) {
        animView.setTag(imgUrl);
        ZyImageLoader.getInstance().get(imgUrl, new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap img, String url, boolean isImmediate) {
                Object tagObj = animView.getTag();
                if (tagObj != null && tagObj instanceof String) {
                    String tag = (String) tagObj;
                    if (tag.equals(url)) {
                        if (img != null && !img.isRecycled()) {
                            // The second argument is true only when the loader reports the
                            // response as not immediate.
                            animView.setBitmap(img, !isImmediate);
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e, String url, Drawable errorDrawable) {

            }
        }, width, height);
    }

}
