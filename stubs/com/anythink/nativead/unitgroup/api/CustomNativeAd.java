// Stand-in for the AnyThink (TopOn) mediation SDK (not available here).
// A network's native ad as the mediation shows it: the network copies its fields in and reports
// its events through the notify methods, which the stand-in records in order.
package com.anythink.nativead.unitgroup.api;

import android.view.View;
import android.view.ViewGroup;

import com.anythink.nativead.api.ATNativePrepareInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class CustomNativeAd {
    private String title;
    private String descriptionText;
    private String iconImageUrl;
    private String adChoiceIconUrl;
    private String videoUrl;
    private String mainImageUrl;
    private String callToActionText;
    private List<String> imageUrlList;
    private CustomNativeAdAppInfo adAppInfo;
    /** The events the ad reported, in order. */
    public final List<String> events = new ArrayList<>();

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public void setAdChoiceIconUrl(String adChoiceIconUrl) {
        this.adChoiceIconUrl = adChoiceIconUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    public void setCallToActionText(String callToActionText) {
        this.callToActionText = callToActionText;
    }

    public void setImageUrlList(List<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
    }

    public List<String> getImageUrlList() {
        return imageUrlList;
    }

    public void setAdAppInfo(CustomNativeAdAppInfo adAppInfo) {
        this.adAppInfo = adAppInfo;
    }

    public void notifyAdClicked() {
        events.add("click");
    }

    public void notifyAdDislikeClick() {
        events.add("dislike");
    }

    public void notifyAdImpression() {
        events.add("impression");
    }

    public void notifyAdVideoStart() {
        events.add("video_start");
    }

    public void notifyAdVideoEnd() {
        events.add("video_end");
    }

    public void notifyAdVideoVideoPlayFail(String code, String msg) {
        events.add("video_fail " + code);
    }

    public View getAdMediaView(Object... objects) {
        return null;
    }

    public boolean isNativeExpress() {
        return false;
    }

    public ViewGroup getCustomAdContainer() {
        return null;
    }

    public void destroy() {
    }

    public boolean isValid() {
        return true;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void prepare(View view, ATNativePrepareInfo info) {
    }
}
