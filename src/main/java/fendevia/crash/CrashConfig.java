package fendevia.crash;

import android.content.Context;

/**
 * The app a crash is reported for: its context, app id and version.
 */
public class CrashConfig {
    private final Context context;
    private final String aid;
    private final long versionCode;
    private final String versionName;

    public CrashConfig(Context context, String aid, long versionCode, String versionName) {
        this.context = context;
        this.aid = aid;
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public Context getContext() {
        return context;
    }

    public String getAid() {
        return aid;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }
}
