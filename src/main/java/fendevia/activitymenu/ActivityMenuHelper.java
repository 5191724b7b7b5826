/*
 * Caches the activity entry of a discover response in SPHelperTemp and serves it to the menu.
 * updateActivity parses the response and stores version, url and description under fixed keys;
 * getActivityBundle reads those keys back. MSG_RED_POINT_CHANGED is broadcast when the list is
 * empty, when a newer activity arrives, or when clearActivityMenu runs. The stored version doubles
 * as a presence flag, with -1 meaning none, and the description doubles as the unread flag. So
 * clearActivityMenu hides the marker by blanking only the description.
 */
package fendevia.activitymenu;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.discover.LineItemData;
import com.torbedor.iReader.discover.DiscoverUrl;
import com.torbedor.iReader.discover.DiscoverData;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.thirdplatform.push.PushManager;

public class ActivityMenuHelper {
    //标识活动是否有更新
    private static final String versionKey = "mineActVersion";
    //活动文字描述
    private static final String descKey = "mineActDesc";
    //活动 url
    private static final String urlKey = "mineActUrl";
    //活动红点信号
    private static final String redPointKey = "sp_key_act_menu_red_point_config";

    private static boolean redPointFlag = false;

    /**
     * Returns true when the response parsed, whether or not anything changed, and false when
     * parsing or storing threw. isSync only decides whether a JSONCodeException message reaches
     * the user as a toast.
     */
    private static boolean updateActivity(String response, boolean isSync) {
        DiscoverData discoverEntries = null;
        try {
            discoverEntries = new DiscoverData(response);
            // An empty list resets every stored field, so getActivityBundle returns null from then
            // on.
            if (discoverEntries.lineItems.size() == 0) {
                //无活动时清空本地记录
                SPHelperTemp.getInstance().setInt(versionKey, -1);
                SPHelperTemp.getInstance().setString(urlKey, "");
                SPHelperTemp.getInstance().setString(descKey, "");
                //通知界面刷新
                notifyActivityChanged();
                return true;
            }
            //设置活动
            for (int i = 0; i < discoverEntries.lineItems.size(); i++) {
                LineItemData seriesEntry = discoverEntries.lineItems.get(i);
                if (seriesEntry == null || TextUtils.isEmpty(seriesEntry.title)) {
                    continue;
                }
                if (seriesEntry.title.equals("活动")) {
                    //这里只对活动进行讨论
                    if (seriesEntry.focus == null) {
                        continue;
                    }
                    // A newer entry replaces the description outright, even with an empty one, so
                    // it can raise or clear the unread state.
                    if (isNewerVersion(seriesEntry)) {
                        //更新文字描述 desc
                        if (!TextUtils.isEmpty(seriesEntry.focus.desc)) {
                            SPHelperTemp.getInstance().setString(descKey, seriesEntry.focus.desc);
                        } else {
                            SPHelperTemp.getInstance().setString(descKey, "");
                        }
                        //通知界面刷新
                        notifyActivityChanged();
                    } else {
                        //本地已有描述时才更新描述
                        if (!TextUtils.isEmpty(SPHelperTemp.getInstance().getString(descKey, ""))) {
                            if (!TextUtils.isEmpty(seriesEntry.focus.desc)) {
                                SPHelperTemp.getInstance().setString(descKey, seriesEntry.focus.desc);
                            }
                        }
                    }
                    //更新版本号
                    SPHelperTemp.getInstance().setInt(versionKey, seriesEntry.focus.version);
                    //更新 url
                    if (!TextUtils.isEmpty(seriesEntry.url)) {
                        SPHelperTemp.getInstance().setString(urlKey, seriesEntry.url);
                    }
                }
            }
            return true;
        } catch (JSONCodeException e) {
            e.printStackTrace();
            if (!isSync) {
                APP.showToast(e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 改变 desc 同步改变显示状态
     */
    private static void clearDesc() {
        SPHelperTemp.getInstance().setString(descKey, "");
    }

    /**
     * 清除活动
     */
    public static void clearActivityMenu() {
        // Only the description is blanked and the version stays, so getActivityBundle still
        // returns a bundle, now with hasNew false.
        clearDesc();
        APP.sendMessage(PushManager.MSG_RED_POINT_CHANGED, null);
    }

    /**
     * 获取活动的 url 和显示描述
     */
    public static Bundle getActivityBundle() {
        int version = SPHelperTemp.getInstance().getInt(versionKey, -1);
        String desc = SPHelperTemp.getInstance().getString(descKey, "");
        String url = SPHelperTemp.getInstance().getString(urlKey, "");
        // -1 is the value written when the response had no items, and also the default when
        // nothing was ever stored.
        if (version == -1) {
            //无活动
            return null;
        } else {
            //有活动
            Bundle result = new Bundle();
            result.putString("url", url);
            result.putString("desc", desc);
            result.putBoolean("hasNew", !TextUtils.isEmpty(desc));//desc为空假定无消息
            return result;
        }
    }

    /**
     * 获取红点显示状态
     */
    public static boolean isRedPointShown() {
        // Reads the flag under redPointKey, giving false when it was never written.
        return SPHelperTemp.getInstance().getBoolean(redPointKey, false);
    }

    private static String getActivityUrl() {
        // Builds the activity query from DiscoverUrl.baseUrl with type=2, adding parameters
        // through appendURLParamNoSign.
        return URL.appendURLParamNoSign(DiscoverUrl.baseUrl + "&type=2");
    }

    /**
     * 通过版本号判断是否为新版活动
     *
     * @param seriesEntry 最新版本的活动
     * @return true 表明是新版活动
     */
    private static boolean isNewerVersion(LineItemData seriesEntry) {
        int version = SPHelperTemp.getInstance().getInt(versionKey, -1);
        // Example: with 3 stored, an incoming 4 gives true and an incoming 3 gives false. An
        // incoming 0, or nothing stored (-1), always gives true.
        return seriesEntry.focus.version == 0 ||
        version == -1 ||//本地无记录
        seriesEntry.focus.version > version; //是否新版号
    }

    public static void onPluginResult(PluginRely.IPluginHttpListener listener, Object... params) {
    }

    private static void notifyActivityChanged() {
        // Sends the same message as clearActivityMenu so listeners refresh the red-point state.
        APP.sendMessage(PushManager.MSG_RED_POINT_CHANGED, null);
    }
}
