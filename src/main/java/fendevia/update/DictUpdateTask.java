/*
 * Runs the dictionary version check only when no check time is stored or
 * DictUpdater.CHECK_INTERVAL has passed; it downloads a remote version number and compares it with
 * the host's local version.
 */
package fendevia.update;

import android.content.Intent;

final class DictUpdateTask implements Runnable {
    private DictUpdater host;

    DictUpdateTask(DictUpdater host) {
        this.host = host;
    }

    @Override
    public final void run() {
        Long now = System.currentTimeMillis();
        Long checkTime = host.getLong("check_time", 0L);
        if (checkTime.longValue() == 0 || now - checkTime.longValue() >= DictUpdater.CHECK_INTERVAL) {
            host.downloader = new DictDownloader();
            int remoteVersion = host.downloader.download("http://download.iciba.com/dict_file/android/sdk/xml/dmdata-iciba.xml");
            // A -1 result, or a newer version while the host is unavailable, saves no check time,
            // so the next run checks again.
            if (remoteVersion != -1) {
                if (remoteVersion > host.localVersion) {
                    if (host.isAvailable()) {
                        host.saveLong("check_time", now.longValue());
                        host.context.sendBroadcast(new Intent("ICIBA.XML.FILE.UPDATE"));
                        return;
                    }
                    return;
                }
                host.saveLong("check_time", now.longValue());
            }
        }
    }
}
