/*
 * Shows a one-time dialog on the bookshelf screen or on "BookStoreFragment", using a title,
 * content and link saved earlier as JSON in the app's private "push" directory. saveDialogInfo
 * writes that JSON, and showBreakPayDialog reads it back, shows the dialog and then creates an
 * empty marker file. The shared state is that marker: while it exists, shouldShowFor returns
 * false, so the dialog is not shown again.
 */
package fendevia.breakpay;

import android.content.Context;
import android.text.TextUtils;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.BookShelfFragment;
import com.torbedor.iReader.plugin.dync.PluginRouter;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BreakPayHelper {
    public static final String KEY_DIALOG_TITLE = "JSON_KEY_DIALOG_TITLE";
    public static final String KEY_DIALOG_CONTENT = "JSON_KEY_DIALOG_CONTENT";
    public static final String KEY_DIALOG_URL = "JSON_KEY_DIALOG_URL";

    /**
     * Returns without showing anything when the screen does not qualify, the stored info is absent
     * or unparsable, or content or url is empty. Only the title may be empty, and it then falls
     * back to the breakpay_dialog_title string resource.
     */
    public static void showBreakPayDialog(String fragmentSimpleName) {
        if (!shouldShowFor(fragmentSimpleName)) return;

        JSONObject jsonObject = readDialogInfo();
        if (jsonObject == null) return;
        String title = jsonObject.optString(KEY_DIALOG_TITLE);
        final String content = jsonObject.optString(KEY_DIALOG_CONTENT);
        final String url = jsonObject.optString(KEY_DIALOG_URL);
        if (!"".equals(content) && !"".equals(url)) {
            String defaultTitle = APP.getString(R.string.breakpay_dialog_title);
            APP.showDialog_custom(TextUtils.isEmpty(title) ? defaultTitle : title, content,
                    R.array.break_pay, new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int event, Object obj) {
                            // Only footer event code 11 opens the stored url, and only when a
                            // current activity exists to host it. Other events do nothing here.
                            if (event == 11 && APP.getCurrActivity() != null) {
                                PluginRouter.openUrl(APP.getCurrActivity(), url, null);
                            }
                        }
                    }, false, null);
            // The marker is written as soon as the dialog is requested, not when the user acts on
            // it. Dismissing the dialog therefore still blocks it from appearing again.
            createNotificationMarker();
        }
    }

    public static void createNotificationMarker() {
        if (hasNotificationMarker()) return;

        // A failed createNewFile is only logged. No marker then exists, so shouldShowFor can pass
        // again on a later call.
        File marker = new File(getNotificationMarkerPath());
        if (!marker.exists()) {
            try {
                marker.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Example: "BookStoreFragment" with no marker gives true. The same name once the marker exists
     * gives false, and null always gives false.
     */
    public static boolean shouldShowFor(String fragmentSimpleName) {
        return !hasNotificationMarker()
                && fragmentSimpleName != null
                && (BookShelfFragment.class.getSimpleName().equals(fragmentSimpleName)
                || "BookStoreFragment".equals(fragmentSimpleName));
    }

    private static JSONObject readDialogInfo() {
        JSONObject json = null;
        // Yields null when the text read is empty or fails to parse as JSON. Callers treat that as
        // "nothing to show".
        String content = FILE.read(getDialogInfoPath());
        if (!StringUtil.isEmpty(content)) {
            try {
                json = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    private static String getPushDir() {
        // A trailing separator is appended so that file names can be concatenated directly onto
        // the directory path.
        return APP.getAppContext().getDir("push", Context.MODE_PRIVATE).getAbsolutePath() + File.separator;
    }

    private static String getNotificationMarkerPath() {
        return getPushDir() + "push_breakpay_show_notification";
    }

    private static String getDialogInfoPath() {
        return getPushDir() + "push_breakpay_dialog_info";
    }

    public static boolean hasNotificationMarker() {
        return FILE.isExist(getNotificationMarkerPath());
    }

    public static void saveDialogInfo(String content, String url, String title) {
        // Nothing is saved unless content and url are both non-empty, which matches the check in
        // showBreakPayDialog. A null title is not stored, because JSONObject.put with null removes
        // the key, so optString later returns "" and the default title is used.
        if (!StringUtil.isEmpty(content) && !StringUtil.isEmpty(url)) {
            JSONObject json = new JSONObject();
            try {
                json.put(KEY_DIALOG_TITLE, title);
                json.put(KEY_DIALOG_CONTENT, content);
                json.put(KEY_DIALOG_URL, url);
                // The JSON goes to a sibling file with a "_tmp" suffix and is then renamed onto
                // the path that readDialogInfo reads, rather than being written there directly.
                String tmpContentPath = getDialogInfoPath() + "_tmp";
                FILE.writeFile(json.toString().getBytes(), tmpContentPath);
                FILE.rename(tmpContentPath, getDialogInfoPath());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
