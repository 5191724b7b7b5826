/*
 * Uses the content provider lifecycle as an early startup hook. When the system creates the
 * provider, onCreate hands the context to SDKInitController.runInitFlow. Every data operation
 * returns 0 or null, so the provider exposes no content.
 */
package com.ss.union.game.sdk.core.base.init.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class LGSDKInitContentProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // contentProvider 先于 application初始化
        SDKInitController.runInitFlow(getContext());
        return false;
    }

    /**
     * Deletes nothing and reports zero affected rows; insert, query, update and getType likewise
     * return null or zero.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return 0;
    }
}
