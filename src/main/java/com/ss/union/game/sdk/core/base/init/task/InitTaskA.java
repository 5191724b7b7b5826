package com.ss.union.game.sdk.core.base.init.task;

import com.ss.union.game.sdk.common.net.BookEndLoader;
import com.ss.union.game.sdk.common.service_config.SdkServiceConfig;
import com.ss.union.game.sdk.common.util.MainThreadExecutor;
import com.ss.union.game.sdk.common.util.flow.TaskFlow;
import com.ss.union.game.sdk.core.base.config.AppIdManager;
import com.ss.union.game.sdk.core.base.config.GameOptionConfig;
import com.ss.union.game.sdk.core.base.config.LGOptAdConfigManager;
import com.ss.union.game.sdk.core.base.constant.LGUris;
import com.ss.union.game.sdk.core.base.init.bean.GameSDKOption;
import com.ss.union.game.sdk.core.base.init.fragment.NoNetworkFragment;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the game's config from the SDK server and hands it to the option, service and ad
 * config parsers. Without a network the no-network page is shown; its retry fetches again.
 */
public class InitTaskA extends TaskFlow.Task {
    public static final String PATH = "/gamesdk/config";

    @Override
    protected void run(final TaskFlow flow) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject body;
                try {
                    Map<String, String> form = new HashMap<>();
                    form.put("app_id", AppIdManager.lgAppID());
                    JSONObject answer = new JSONObject(BookEndLoader.post(LGUris.url(PATH), form));
                    body = answer.optJSONObject("body");
                } catch (final Exception e) {
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            NoNetworkFragment.show(new NoNetworkFragment.BackInterceptor() {
                                @Override
                                public boolean canGoBack() {
                                    InitTaskA.this.run(flow);
                                    return true;
                                }
                            });
                        }
                    });
                    return;
                }
                MainThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        GameSDKOption option = GameSDKOption.parse(body);
                        if (option == null) {
                            flow.fail(-2, "config error: " + (body == null ? "no body" : body.optString("message")));
                            return;
                        }
                        GameOptionConfig.update(option);
                        SdkServiceConfig.getDefault().parse(body.optJSONObject("data"));
                        LGOptAdConfigManager.getInstance().parse(body.optJSONObject("data"));
                        flow.next();
                    }
                });
            }
        }, "lg-init-config").start();
    }
}
