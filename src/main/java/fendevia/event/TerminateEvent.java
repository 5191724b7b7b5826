/*
 * Session-end event record that adds a duration, a stop time and an original session id to the
 * fields inherited from DataRecord. toJson builds the upload form: it converts the millisecond
 * fields to whole seconds and adds optional identity fields only when they are set.
 */
package fendevia.event;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import fendevia.trace.EventTrace;

public class TerminateEvent extends DataRecord {
    public long durationMs;
    public long stopTimestampMs;
    public String originalSessionId;

    public TerminateEvent() {
    }

    @Override
    @NonNull
    public String getEventName() {
        return "terminate";
    }

    @Override
    public void toContentValues(@NonNull ContentValues cv) {
        EventTrace.report(null);
    }

    @Override
    public int fromCursor(@NonNull Cursor cursor) {
        EventTrace.report(null);
        return 0;
    }

    @Override
    public DataRecord fromJson(@NonNull JSONObject json) {
        EventTrace.report(null);
        return this;
    }

    @Override
    public List<String> getTags() {
        return null;
    }

    @Override
    public String getDurationText() {
        // Returns raw milliseconds, whereas toJson divides the same value by 1000.
        return String.valueOf(durationMs);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("local_time_ms", localTimeMs);
        json.put("tea_event_index", teaEventIndex);
        json.put("session_id", sessionId);
        // Integer division truncates: 1999 ms becomes 1 and 999 ms becomes 0. The same applies to
        // duration.
        json.put("stop_timestamp", stopTimestampMs / 1000);
        json.put("duration", durationMs / 1000);
        json.put("datetime", datetime);
        // user_id is added only when it is positive; zero or negative ids are left out.
        if (userId > 0) {
            json.put("user_id", userId);
        }
        if (!TextUtils.isEmpty(userUniqueId)) {
            json.put("user_unique_id", userUniqueId);
        }
        if (!TextUtils.isEmpty(ssid)) {
            json.put("ssid", ssid);
        }
        if (!TextUtils.isEmpty(abSdkVersion)) {
            json.put("ab_sdk_version", abSdkVersion);
        }
        // Any non-empty originalSessionId sets uuid_changed. The old id itself is sent only when
        // it differs from sessionId: "a" vs "b" adds both fields, while "a" vs "a" adds only the
        // flag.
        if (!TextUtils.isEmpty(originalSessionId)) {
            json.put("uuid_changed", true);
            if (!TextUtils.equals(originalSessionId, sessionId)) {
                json.put("original_session_id", originalSessionId);
            }
        }
        return json;
    }
}
