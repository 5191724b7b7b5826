package com.torbedor.iReader.core.serializedEpub.bean;

import android.os.Bundle;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Map;

/**
 * The server's read order for a chapter (fee preview, fee page, JS download message): what to
 * download, what it costs, and the book's catalog; the action says what to do with it.
 */
public class ReadOrder {
    public String action;
    @JSONField(name = "DownloadInfo")
    public DownloadInfo downloadInfo;
    @JSONField(name = "Charging")
    public ChargingInfo chargingInfo;
    @JSONField(name = "BookCatalog")
    public BookCatalog bookCatalog;
    @JSONField(name = "Ext")
    public Ext ext;
    public ChapPackFeeInfo mChapPackInfo;

    public static class ChargingInfo {
        /** The price; 0 is free. */
        public int price;
        /** 0 free, 1 per chapter, 2 per chapter with auto order, 4 limited free, -1 no fee. */
        public int feeType;
        public String orderUrl;
        public int nextCacheMaxNum;
    }

    /** Extras handed to the reader when the chapter opens. */
    public static class Ext {
        public Map<String, String> params;

        public Bundle makeOpenBundle() {
            Bundle bundle = new Bundle();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    bundle.putString(e.getKey(), e.getValue());
                }
            }
            return bundle;
        }
    }
}
