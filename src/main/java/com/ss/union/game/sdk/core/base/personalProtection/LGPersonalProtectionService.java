package com.ss.union.game.sdk.core.base.personalProtection;

/**
 * The game's access to the privacy settings page and the protocol pages.
 */
public interface LGPersonalProtectionService {
    void openPersonalPrivacySettingWindow(LGPersonalWindowCallback callback);

    void openProtocolWindow(String type);
}
