package fendevia.event;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An analytics event record: the fields every event carries, and its forms for the database and
 * for upload.
 */
public abstract class DataRecord {
    public long localTimeMs;
    public long teaEventIndex;
    public long userId;
    public String sessionId;
    public String datetime;
    public String userUniqueId;
    public String ssid;
    public String abSdkVersion;

    @NonNull
    public abstract String getEventName();

    public abstract void toContentValues(@NonNull ContentValues cv);

    public abstract int fromCursor(@NonNull Cursor cursor);

    public abstract DataRecord fromJson(@NonNull JSONObject json);

    public abstract List<String> getTags();

    public abstract String getDurationText();

    public abstract JSONObject toJson() throws JSONException;
}
