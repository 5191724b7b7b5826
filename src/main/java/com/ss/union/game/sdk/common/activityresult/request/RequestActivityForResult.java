/*
 * Wraps an Intent and an optional options Bundle so that a Fragment can start an activity for a
 * result and the request can be carried inside a Parcel. writeToParcel writes the intent and then
 * the options, and the private Parcel constructor reads them back in that same order through
 * CREATOR. startForResult uses both values with the request code the caller supplies.
 */
package com.ss.union.game.sdk.common.activityresult.request;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class RequestActivityForResult implements Request {
    private final Intent intent;
    /**
     * May be null, both when passed in and after a round trip through a Parcel.
     * Fragment.startActivityForResult accepts null options.
     */
    @Nullable
    private Bundle activityOptions;

    @NonNull
    public Intent getIntent() {
        return intent;
    }

    /**
     * The caller picks the request code; it is not stored here, so the matching result must be
     * routed by the caller's own code.
     */
    @Override
    public void startForResult(Fragment fragment, int requestCodeTemp) throws Exception {
        fragment.startActivityForResult(intent, requestCodeTemp, activityOptions);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order written here must match the read order in the Parcel constructor, or the
        // intent and bundle would be swapped on restore.
        dest.writeParcelable(intent, flags);
        dest.writeParcelable(activityOptions, flags);
    }


    public RequestActivityForResult(Intent intent, @Nullable Bundle activityOptions) {
        this.intent = intent;
        this.activityOptions = activityOptions;
    }


    /**
     * Reads intent first, then options, mirroring writeToParcel, each with its own class loader so
     * the typed parcelables can be rebuilt.
     */
    private RequestActivityForResult(Parcel in) {
        this((Intent) in.readParcelable(Intent.class.getClassLoader()), (Bundle) in.readParcelable(Bundle.class.getClassLoader()));
    }


    /**
     * Android looks up this public static field named CREATOR to rebuild instances. The two
     * overridden methods delegate to parseParcel and createArray.
     */
    public static final Parcelable.Creator<RequestActivityForResult> CREATOR = new Parcelable.Creator<RequestActivityForResult>() {
        public RequestActivityForResult parseParcel(Parcel in) {
            return new RequestActivityForResult(in);
        }

        @Override
        public RequestActivityForResult createFromParcel(Parcel in) {
            return parseParcel(in);
        }

        @Override
        public RequestActivityForResult[] newArray(int size) {
            return createArray(size);
        }

        public RequestActivityForResult[] createArray(int size) {
            return new RequestActivityForResult[size];
        }
    };

    /**
     * Zero tells Android that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
