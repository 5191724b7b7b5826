package com.ss.union.game.sdk.common.util;

/**
 * The ad part's name for the SDK's preferences; the same file as PreferenceStore.
 */
public class SpManager extends PreferenceStore {
    private static final SpManager INSTANCE = new SpManager();

    public static SpManager getInstance() {
        return INSTANCE;
    }
}
