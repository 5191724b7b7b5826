package com.ss.union.game.sdk.core.base.init.task;

import android.util.Log;

import com.ss.union.game.sdk.ad.ad_mediation.config.LGMediationAdConfigManager;
import com.ss.union.game.sdk.ad.client_bidding.manager.CBConfigManager;
import com.ss.union.game.sdk.common.net.BookEndLoader;
import com.ss.union.game.sdk.common.util.MainThreadExecutor;
import com.ss.union.game.sdk.common.util.flow.TaskFlow;
import com.ss.union.game.sdk.common.util.logger.Logger2;
import com.ss.union.game.sdk.core.base.config.AppIdManager;
import com.ss.union.game.sdk.core.base.constant.LGUris;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets up the ads: the ad config from resources (with the stored personalised-ads choice, pushed
 * to the ad SDK), then, without holding up the init, the client-bidding config from the SDK
 * server and the ad networks it names.
 */
public class InitAdTask extends TaskFlow.Task {
    public static final String PATH = "/gamesdk/ad/bidding";

    @Override
    protected void run(TaskFlow flow) {
        LGMediationAdConfigManager.init();
        LGMediationAdConfigManager.updateCustomDataToTTAd(LGMediationAdConfigManager.getData());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> form = new HashMap<>();
                    form.put("app_id", AppIdManager.lgAppID());
                    JSONObject body = new JSONObject(BookEndLoader.post(LGUris.url(PATH), form)).optJSONObject("body");
                    if (body == null) {
                        return;
                    }
                    final String config = String.valueOf(body.optJSONObject("config"));
                    final String apps = String.valueOf(body.optJSONArray("apps"));
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            CBConfigManager.initConfig(config);
                            CBConfigManager.initAdnAppsConfig(apps);
                            CBConfigManager.initADN();
                        }
                    });
                } catch (Exception e) {
                    Logger2.error("InitAdTask", "bidding config: " + Log.getStackTraceString(e));
                }
            }
        }, "lg-init-ad").start();
        flow.next();
    }
}
