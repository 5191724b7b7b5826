/*
 * Updates the two buttons and the content text of a duration-expired dialog once the ad-wall check
 * has replied. If the reply has its show flag set, the reply bundle is stored on the manager and
 * both buttons show the ad-wall text with the reward minutes. Otherwise the rewarded video is
 * offered when it is available and the extras exist. If neither holds, only the left button stays,
 * centred by its margins.
 */
package fendevia.submit;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.tools.Util;

class AdWallRunnable implements Runnable {
    final AdWallCallback callback;
    final Bundle replyBundle;

    AdWallRunnable(AdWallCallback adWallCallback, Bundle receivedBundle) {
        callback = adWallCallback;
        replyBundle = receivedBundle;
    }

    @Override
    public void run() {
        // A null reply counts as no ad wall, so the else branch runs.
        boolean isShowAdWall = null != replyBundle ? replyBundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false) : false;
        if (isShowAdWall) {
            // The manager's right-button click checks this stored bundle. When it is set, the
            // click starts the ad wall instead of a video.
            this.callback.outer.adWallBundle = replyBundle;
            this.callback.leftButton.setVisibility(View.VISIBLE);
            this.callback.rightButton.setVisibility(View.VISIBLE);

            String reward = "浏览资讯";
            this.callback.rightButton.setText(reward);
            int giveTime = AdUtil.getAdWallRewardCount(replyBundle);
            reward = "开会员无限听\n浏览资讯加" + giveTime + "分钟";
            this.callback.contentView.setText(reward);
            //上报打点
            ADEvent.adEvent2AdWallEntrance("VIDEOUNLOCKTIME_GGQ");
            this.callback.rightButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            this.callback.leftButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
        } else {
            String reward = "开会员无限听";
            // Availability is checked against the reward and tactic positions that the manager
            // stored in showDialog.
            if (TtsTimeDialogManager.isRewardAvailable(callback.outer.rewardPos_50, callback.outer.tacticPos_40) && this.callback.adWallExtras != null) {
                this.callback.rightButton.setVisibility(View.VISIBLE);
                this.callback.rightButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
                this.callback.leftButton.setVisibility(View.VISIBLE);
                this.callback.leftButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
                this.callback.outer.setButtonMargins(this.callback.leftButton, 0, 0);

                // getInt returns 0 when the key is absent, so the text then shows 0 minutes.
                int addTime = this.callback.adWallExtras.getInt("param_tts_video_single_convert_duration");
                reward = "开会员无限听\n看视频加" + addTime + "分钟";
                //上报打点
                ADEvent.adEvent2VideoEntrance(callback.outer.tacticPos_40);
            } else {
                this.callback.rightButton.setVisibility(View.GONE);
                this.callback.leftButton.setVisibility(View.VISIBLE);

                // With the right button gone, 30 dp margins on each side (60 / 2) frame the lone
                // left button, which takes the highlight colour.
                this.callback.outer.setButtonMargins(this.callback.leftButton, Util.dipToPixel2(60 / 2), Util.dipToPixel2(60 / 2));
                this.callback.leftButton.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            }
            this.callback.contentView.setText(reward);
        }
    }
}
