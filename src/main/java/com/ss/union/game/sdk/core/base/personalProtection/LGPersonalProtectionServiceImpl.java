/*
 * A lazily created singleton that opens the personal-information protection page and protocol
 * pages. openPersonalPrivacySettingWindow takes the info URL from GameOption config, or a built-in
 * default address when that is empty. It then calls the callback's onShow, stores the callback and
 * shows PersonalProtectionFragment. openProtocolWindow shows ProtocolFragment at the URL that
 * LGUris builds for the given type.
 */
package com.ss.union.game.sdk.core.base.personalProtection;

import android.text.TextUtils;

import com.ss.union.game.sdk.common.util.MessageNotifier;
import com.ss.union.game.sdk.core.base.config.GameOptionConfig;
import com.ss.union.game.sdk.core.base.constant.LGUris;

public class LGPersonalProtectionServiceImpl implements LGPersonalProtectionService {
    private static volatile LGPersonalProtectionServiceImpl instance;

    private LGPersonalWindowCallback personalWindowCallback;

    private LGPersonalProtectionServiceImpl() {
    }

    public static LGPersonalProtectionServiceImpl getInstance() {
        // Double-checked locking; the volatile field makes the constructed instance visible to
        // other threads.
        if (instance == null) {
            synchronized (LGPersonalProtectionServiceImpl.class) {
                if (instance == null) {
                    instance = new LGPersonalProtectionServiceImpl();
                }
            }
        }
        return instance;
    }

    public LGPersonalWindowCallback getPersonalWindowCallback() {
        return personalWindowCallback;
    }

    @Override
    public void openPersonalPrivacySettingWindow(LGPersonalWindowCallback callback) {
        String personalProtectionUrl;
        if (!TextUtils.isEmpty(GameOptionConfig.GameOption.IdentifyConfig.infoUrl())){
            personalProtectionUrl  = GameOptionConfig.GameOption.IdentifyConfig.infoUrl();
        } else {
            personalProtectionUrl = "https://sdk-portal.example/sdkWeb/distribution/identify";
        }
        if (TextUtils.isEmpty(personalProtectionUrl)) {
            MessageNotifier.getInstance().showMessage("personalProtectionUrl == null");
            return;
        }

        if (callback != null) {
            callback.onShow();
        }
        // Stored on the singleton, replacing any earlier callback, so the fragment's JS handler
        // can fetch it through getPersonalWindowCallback.
        setPersonalWindowCallback(callback);
        PersonalProtectionFragment.show(personalProtectionUrl, callback);
    }

    @Override
    public void openProtocolWindow(String type) {
        ProtocolFragment.show(LGUris.protocolUrl(type));
    }

    public void setPersonalWindowCallback(LGPersonalWindowCallback personalWindowCallback) {
        this.personalWindowCallback = personalWindowCallback;
    }
}
