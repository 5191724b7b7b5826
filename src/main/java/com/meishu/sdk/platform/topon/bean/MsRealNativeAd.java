/*
 * Adapts one RecyclerAdData to the CustomNativeAd mediation type. The isNativeExpress flag, read
 * once, picks one of two paths. For template ads, getAdMediaView binds the interaction and video
 * listeners and returns the ad's own view. For self-rendered ads, the constructor copies title,
 * images, icon and action text into this object, and prepare binds the listeners and, for pattern
 * type 2, the video into mediaLayout. The ad's callbacks are forwarded to the inherited notify
 * methods, and destroy releases the ad data and both layouts.
 */
package com.meishu.sdk.platform.topon.bean;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.anythink.nativead.api.ATNativePrepareInfo;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.meishu.sdk.core.ad.recycler.ExpressMediaListener;
import com.meishu.sdk.core.ad.recycler.RecyclerAdData;
import com.meishu.sdk.core.ad.recycler.RecyclerAdMediaListener;
import com.meishu.sdk.core.ad.recycler.RecylcerAdInteractionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MsRealNativeAd extends CustomNativeAd {
    /**
     * Held weakly; each use checks get() before building views or binding.
     */
    private WeakReference<Context> contextRef;
    private final RecyclerAdData adData;
    /**
     * Passed to the ad as both the container and its only click view, and returned by
     * getCustomAdContainer.
     */
    private RelativeLayout container;
    /**
     * Only created for self-rendered ads; it holds the video when the pattern type is 2.
     */
    private RelativeLayout mediaLayout;
    private final boolean isTemplate;

    /**
     * 创建广告对象时会传入此方法用于对一些布局对象进行初始化操作
     * @param context 上下文对象
     * @param adData 广告数据
     */
    public MsRealNativeAd(Context context, RecyclerAdData adData) {
        this.contextRef = new WeakReference<>(context);
        this.adData = adData;
        isTemplate = adData.isNativeExpress();
        // If the context is already gone, container stays null.
        if (contextRef.get() != null) {
            container = new RelativeLayout(contextRef.get());
        }

        if (!isTemplate) {
            if (contextRef.get() != null) {
                mediaLayout = new RelativeLayout(contextRef.get());
            }
            // Template ads skip this, because they supply a complete view through getAdMediaView
            // instead.
            initViewData();
        }
    }
    /**
     * 渲染数据（非模板渲染）
     */
    private void initViewData() {
        setTitle(adData.getTitle());
        setDescriptionText(adData.getDesc());
        setIconImageUrl(adData.getIconUrl());
        setAdChoiceIconUrl(adData.getFromLogo());
        String[] imageUrls = adData.getImgUrls();
        // With pattern type 2, the first URL is treated as the video. Otherwise the first URL is
        // the main image and the whole array becomes the image list; for example, three URLs give
        // a main image plus a three-item list.
        if (imageUrls != null && imageUrls.length > 0) {
            // 视频广告
            if (adData.getAdPatternType() == 2) {
                setVideoUrl(imageUrls[0]);
            } else {
                setMainImageUrl(imageUrls[0]);
                // 设置广告图片列表
                setImageUrlList(Arrays.asList(imageUrls));
            }
        }
        // 设置appicon
        setIconImageUrl(adData.getIconUrl());
        // 设置按钮类型文本
        setCallToActionText(adData.getActionText());
        setCallToActionText(adData.getActionText());
        setAdAppInfo(new MsRealAppInfo(adData));
    }
    /**
     * 绑定广告交互监听
     */
    private void bindAdToView() {
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(container);

        Context context = contextRef.get();
        // Without a context nothing is bound, so clicks, closes and exposures are not reported.
        if (context == null) {
            return;
        }
        // Click maps to notifyAdClicked, close to notifyAdDislikeClick and exposure to
        // notifyAdImpression; render failure is ignored.
        adData.bindAdToView(context, container, clickViewList, new RecylcerAdInteractionListener() {
            @Override
            public void onAdClicked() {
                notifyAdClicked();
            }

            @Override
            public void onAdClosed() {
                notifyAdDislikeClick();
            }

            @Override
            public void onAdExposure() {
                notifyAdImpression();
            }

            @Override
            public void onAdRenderFailed() {
            }
        });
    }

    /**
     * 设置模板广告视频播放监听
     */
    private void bindMediaView() {
        // Only start, completion and error reach the mediation layer; the numeric error code is
        // turned into a string.
        adData.setExpressMediaListener(new ExpressMediaListener() {
            @Override
            public void onVideoStart() {
                notifyAdVideoStart();
            }

            @Override
            public void onVideoPause() {

            }

            @Override
            public void onVideoLoaded() {

            }

            @Override
            public void onVideoResume() {

            }

            @Override
            public void onVideoCompleted() {
                notifyAdVideoEnd();
            }

            @Override
            public void onVideoError(int errorCode, String errorMsg) {
                notifyAdVideoVideoPlayFail(errorCode + "", errorMsg);
            }
        });
    }

    /**
     * 获取供Mediation聚合组件渲染广告需要的广告view
     * @param objects 可空
     * @return 模板广告view，非模板视频广告时为视频容器
     */
    @Override
    public View getAdMediaView(Object... objects) {
        if (adData == null) return null;
        // Template ads bind their listeners on every call and return the ad's own view.
        // Self-rendered video ads return mediaLayout, which is filled in prepare. Anything else
        // returns null.
        if (isTemplate) {
            // 渲染view,同时设置广告监听方法
            bindAdToView();
            bindMediaView();
            return adData.getAdView();
        } else if (adData.getAdPatternType() == 2) {
            return mediaLayout;
        }
        return null;
    }

    @Override
    public String getIconImageUrl() {
        if (adData != null) {
            return adData.getIconUrl();
        }
        // An empty string stands in for the icon when there is no ad data.
        return "";
    }

    @Override
    public boolean isNativeExpress() {
        return isTemplate;
    }

    /**
     * @return 广告容器
     */
    @Override
    public ViewGroup getCustomAdContainer() {
        return container;
    }

    /**
     * 资源释放方法
     */
    @Override
    public void destroy() {
        if (adData != null) {
            adData.destroy();
        }
        // After destroy, getCustomAdContainer returns null and both layouts are emptied.
        contextRef = null;
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        // 释放视频播放view
        if (mediaLayout != null) {
            mediaLayout.removeAllViews();
            mediaLayout = null;
        }
    }

    /**
     *
     * @return 返回广告是否有效
     */
    @Override
    public boolean isValid() {
        return adData.isAdValid();
    }

    /**
     * 暂停视频
     */
    @Override
    public void onPause() {
        if (adData != null) {
            adData.pauseVideo();
        }
    }

    /**
     * 恢复视频播放
     */
    @Override
    public void onResume() {
        if (adData != null) {
            adData.resumeVideo();
        }
    }

    /**
     * 渲染非模板广告
     * @param view 广告view
     * @param renderInfo 暂未使用
     */
    @Override
    public void prepare(View view, ATNativePrepareInfo renderInfo) {
        // Only self-rendered ads are bound here, because template ads are bound in getAdMediaView.
        if (!isTemplate) {
            bindAdToView();
            if (adData.getAdPatternType() == 2) {
                // Video errors are swallowed on this path, unlike the template path, which reports
                // them.
                adData.bindMediaView(mediaLayout, new RecyclerAdMediaListener() {
                    @Override
                    public void onVideoStart() {
                        notifyAdVideoStart();
                    }

                    @Override
                    public void onVideoPause() {

                    }

                    @Override
                    public void onVideoResume() {

                    }

                    @Override
                    public void onVideoCompleted() {
                        notifyAdVideoEnd();
                    }

                    @Override
                    public void onVideoError() {

                    }
                });
            }
        }
    }
}
