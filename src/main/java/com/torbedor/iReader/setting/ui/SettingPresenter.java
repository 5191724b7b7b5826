/*
 * Presenter for the settings fragment: each public method handles one settings action, such as
 * night mode, update check, cache cleaning, profile, logout, legal pages, about and font. Most of
 * them also log a click event tagged with page_type setting. handleMessage reacts to the
 * cache-cleaned message by dropping the finished cleanup task, and to the show-update-dialog
 * message by opening the dialog. Logout takes two steps: a confirmation dialog is shown first, and
 * the account work runs only from its listener.
 */
package com.torbedor.iReader.setting.ui;

import android.content.Intent;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.Entrance.EntranceNavigator;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.core.softUpdate.SoftUpdateManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ActivityAbout;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

public class SettingPresenter extends FragmentPresenter<FragmentSetting> {

    /**
     * Non-null while a cleanup runs. It is reset in handleMessage on MSG_CLEAN_DONE, which lets a
     * later clearCache start a new task.
     */
    private CacheCleanTask mThreadCleanCache;//清理缓存Task
    /**
     * Created by the first checkNightMode call and reused after that.
     */
    private ConfigChanger mConfigChanger;//夜间模式

    public SettingPresenter(FragmentSetting view) {
        super(view);
        mView = view;
    }

    /**
     * 设置点击事件埋点
     */
    private void eventItem(String cliResType) {
        EventMapData mapData = new EventMapData();
        mapData.page_type = "setting";
        mapData.cli_res_type = cliResType;
        Util.clickEvent(mapData);
    }

    /**
     * 开关埋点
     */
    private void eventSwitch(String cliResType, String type) {
        EventMapData mapData = new EventMapData();
        mapData.page_type = "setting";
        mapData.cli_res_type = cliResType;
        // Adds the switch position under the ext key type; turning night mode on sends night_mode
        // with type open.
        SimpleArrayMap ext = new ArrayMap();
        ext.put("type", type);
        mapData.ext = ext;
        Util.clickEvent(mapData);
    }

    /**
     * 夜间模式开关
     */
    public void checkNightMode(boolean isNight) {
        if (mConfigChanger == null) {
            mConfigChanger = new ConfigChanger();
        }
        mConfigChanger.enableNightMode(isNight, false);
        eventSwitch("night_mode", isNight ? "open" : "close");
    }

    /**
     * 检测应用新版本
     */
    public void checkUpdate() {
        SoftUpdateManager.checkForUpdate();
        eventItem("update");
    }

    /**
     * 清理缓存
     */
    public void clearCache() {
        // Repeat taps while a cleanup is running start nothing new, but each tap still logs the
        // click event.
        if (mThreadCleanCache == null) {
            mThreadCleanCache = new CacheCleanTask(getView().getHandler(), PATH.getCacheDir());
            mThreadCleanCache.execute();
        }
        eventItem("clear_cache");
    }

    /**
     * 设置-个人资料
     */
    public void jumpToUserInfo() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // The runnable may run later, after login finishes, so it re-checks that the
                // fragment and its activity still exist.
                if (getView() == null || getView().getActivity() == null) {
                    return;
                }
                String url = Util.pinUrlParam(URL.URL_USER_INFO, "");
                DynamicPluginLauncher.openPage(getView().getActivity(), url, null);
            }
        };
        // Logged-in users go straight to the profile page; others are sent to login first, with r
        // handed over to continue afterwards.
        if (PluginRely.isLoginSuccess()) {
            r.run();
        } else {
            AccountHelper.login(getView().getActivity(), r);
        }
        eventItem("data_edit");
    }

    /**
     * 退出登录
     */
    public void logout() {
        BEvent.event("exit_login");
        ((ActivityBase) getView().getActivity()).setDialogEventListener(new IDefaultFooterListener() {

            @Override
            public void onEvent(int tag, Object event) {
                boolean result = tag == 11;
                if (result) {
                    // Downloads are stopped before the account logs out; after that the view
                    // refreshes and the bookshelf manager is reset.
                    BatchDownloaderManager.instance().stopAllDownloads(); // 退出帐号停止下载
                    Account.getInstance().logout();
                    mView.onRefreshLogOut();
                    BookshelfManager.getInstance().reset();
                }
            }
        }, null);
        ((ActivityBase) getView().getActivity()).getAlertDialogController().showBaseContentTxtAndBtnDialog(getView().getActivity(),
                APP.getString(R.string.logout_account_tip), "取消", "确定", true, true, false);
        eventItem("logoff");
    }

    /**
     * 点击进入隐私政策web页
     */
    public void onClickPrivacyPolicy() {
        EntranceNavigator.openWebPage(URL.URL_BASE_PHP + "/fe3/zybook/other/statement/privacy_v3.html");
    }

    /**
     * 点击用户协议
     */
    public void onClickUseAgreement() {
        EntranceNavigator.openWebPage(URL.URL_BASE_PHP + "/fe3/zybook/other/statement/agreement.html");
    }

    /**
     * 点击关于阅读
     */
    public void onSettingAbout() {
        APP.startActivity(new Intent(getView().getActivity(), ActivityAbout.class));
        Util.overridePendingTransition(getView().getActivity(), R.anim.push_left_in, R.anim.push_left_out);
        eventItem("about");
    }

    /**
     * 启动字体界面
     */
    public void startFont() {
        Plugin.startFont(getView().getActivity(), null, 0, false);
        eventItem("font");
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true for the two messages handled here; any other message is passed to the
        // parent presenter's handleMessage.
        boolean result = true;
        switch (msg.what) {
            case CacheCleanTask.MSG_CLEAN_DONE://清理缓存成功回调
                mThreadCleanCache = null;
                APP.sendEmptyMessage(4);
                APP.showToast(APP.getResources().getString(R.string.clean_cache_succ));
                break;
            case SoftUpdateManager.MSG_SHOW_UPDATE_DIALOG://检测更新弹窗
                SoftUpdateManager.showUpdateDialog(getView().getActivity());
                break;
            default:
                result = false;
                break;
        }
        return result || super.handleMessage(msg);
    }
}
