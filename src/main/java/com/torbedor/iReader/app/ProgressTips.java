package com.torbedor.iReader.app;

/**
 * Texts of the progress dialogs shown while orders load.
 */
public class ProgressTips {
    public static final String LOADING = "正在加载...";
    public static final String LOADING_PACK = "正在获取章节包...";
}
