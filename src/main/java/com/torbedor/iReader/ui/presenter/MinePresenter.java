/*
 * Drives the "mine" page fragment: it shows login state, today's reading time, fetched profile
 * data, night mode and the message red point, and opens the pages reachable from that screen.
 * onCreate must run first, because it builds the data fetcher and account queryer and registers
 * the account-change and avatar listeners that the later methods rely on. Binding is asynchronous:
 * bindMeData posts to the UI thread and starts a query and a fetch, whose callbacks later rebind
 * the view. Jump methods that need an account go through doWithCheckLogin, which runs the action
 * now or after a login flow.
 */
package com.torbedor.iReader.ui.presenter;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.IAccountQueryCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.setting.ui.SettingLauncher;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.thirdplatform.push.PushManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MineFragment;
import com.torbedor.iReader.uploadicon.AvatarFrame;
import com.torbedor.iReader.uploadicon.AvatarFrameManager;

import java.util.Map;

import fendevia.minedata.MineDataFetcher;
import fendevia.minedata.MineUrls;
import fendevia.minemodel.MineData;

public class MinePresenter extends FragmentPresenter<MineFragment>
{
    private static final String     TAG = MinePresenter.class.getSimpleName();

    /**
     * Name from the last logged-in bind; starting empty means the first bind with a non-empty user
     * name shows the loading view.
     */
    private String                  mUserName = "";
    /**
     * Captured once in onCreate and used as the launch context by most jump methods.
     */
    private Activity                mCurActivity;
    private ConfigChanger           mConfigChanger;

    private MineDataFetcher         mFetcher;
    private com.torbedor.iReader.account.AccountQueryer  mAccountQueryer;

    /**
     * Starts as an empty instance so jump methods never read a null mData before the first fetch;
     * onDataParsed replaces it.
     */
    private MineData                mData = new MineData();

    /**
     * Only read in jumpToMessageCenter, where a non-empty value is saved and then cleared.
     */
    private String                  mRedPointLastUpdateTime;

    public MinePresenter(MineFragment view)
    {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The activity is read here, so getView() must already be attached when onCreate runs.
        mCurActivity = getView().getActivity();
        mFetcher = new MineDataFetcher(mMeDataCallback);
        mAccountQueryer = new com.torbedor.iReader.account.AccountQueryer();
        mAccountQueryer.setCallback(mAccountQueryCallback);
        Account.getInstance().addAccountChangeCallback(mAccountChangeCallback);
        // Reloads the avatar once the avatar frame request finishes; onDestroy clears this
        // listener so the manager keeps no reference to the view.
        AvatarFrameManager.getInstance().setRequestListener(new MineRely.IRequestListener()
        {
            @Override
            public void onLoadComplete()
            {
                mView.refreshAvatar();
            }
        });
    }

    @Override
    public void onDestroy()
    {
        AvatarFrameManager.getInstance().setRequestListener(null);
        // Pairs with the registration in onCreate so account changes after destruction no longer
        // reach this presenter.
        Account.getInstance().removeAccountChangeCallback(mAccountChangeCallback);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        bindMeData();
    }

    @Override
    public void onResume()
    {
        // Rebinding on every resume picks up login, logout or user switches that happened on other
        // screens.
        bindMeData();
        bindLocalData();
        bindMsgRedPoint();
        PushManager.getInstance().refreshRedPoint();

        // Triggers a task upload each time the page is resumed.
        TaskMgr.getInstance().uploadTasks();
    }

    public void bindLocalData()
    {
        if (!isViewAttached())
        {
            return;
        }
        getView().bindNightMode(ConfigMgr.getInstance().getGeneralConfig().mEnableNight, false);
    }

    public void bindMeData()
    {
        // Posted to the UI thread because the account-change and tab-reselect callbacks may call
        // this from elsewhere, and the view methods below touch widgets.
        IreaderApplication.getInstance().runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (!isViewAttached())
                {
                    return;
                }

                if (!Account.getInstance().isLoggedIn())
                {
                    getView().bindUnLoginView();
                    return;
                }

                // The loading view is shown only when the user has changed since the last bind, so
                // returning to the page as the same user refreshes without flashing it.
                if (!mUserName.equals(Account.getInstance().getUserName()))
                {
                    getView().bindLoadingView();
                }
                mUserName = Account.getInstance().getUserName();

                getView().bindLoginView();
                // Today's reading time is divided by 60 before display; for example 1800 becomes
                // 30.
                getView().bindTimeTody(Util.getTodayReadingTime() / 60);
                // Both requests report back asynchronously through mAccountQueryCallback and
                // mMeDataCallback.
                mAccountQueryer.query();
                mFetcher.fetch();
            }
        });
    }
    public void bindMsgRedPoint()
    {
        if (!isViewAttached())
        {
            return;
        }

        getView().bindRedView(PushManager.getInstance().hasRedPoint());
    }

    public void checkNightMode()
    {
        // Toggles the current setting: if night mode is on, state is false and the page switches
        // to day.
        boolean state = !ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        checkNightMode(state);
        getView().bindNightMode(state, true);
        BEvent.event("msg_night");
    }

    public void checkNightMode(boolean state)
    {
        if (mConfigChanger == null)
            mConfigChanger = new ConfigChanger();
        mConfigChanger.enableNightMode(state, false);
        // Sends MSG_NIGHT_MODE_CHANGED through the view's handler with the new state boxed as a
        // Boolean in obj.
        Message msg = getView().getHandler().obtainMessage();
        msg.what = ConfigChanger.MSG_NIGHT_MODE_CHANGED;
        msg.obj = state;
        getView().getHandler().sendMessage(msg);

        ArrayMap<String, String> map = new ArrayMap<>();
        // Logs "0" when night mode is being turned on and "1" when it is being turned off.
        map.put("tg", state ? "0":"1");
        BEvent.event("msg_night", map);

        Map<String, String> param = new ArrayMap<>();
        param.put("bar", "my");
        param.put("page_type", "mine");
        param.put("cli_res_type", "switch_day_and_night");
        // The mode comes from the read config when the event is logged, after enableNightMode has
        // already been called.
        param.put("mode", ConfigMgr.getInstance().getReadConfig().isNightMode() ? "night_mode" : "day_mode");
        BEvent.clickEvent(param, true, null);
    }

    /**
     * Runs the action now if an account is logged in; otherwise the action is handed to
     * AccountHelper.loginThenRun with the current activity.
     */
    private void doWithCheckLogin(Runnable runnable)
    {
        if (Account.getInstance().isLoggedIn())
        {
            runnable.run();
        }
        else
        {
            AccountHelper.loginThenRun(mCurActivity, runnable);
        }
    }

    private void jumpWithCheckLogin(final String url)
    {
        doWithCheckLogin(new Runnable()
        {
            @Override
            public void run()
            {
                // The address gets the no-sign parameters appended only when the plugin is
                // actually launched, that is, after any login step.
                DynamicPluginLauncher.startPlugin(mCurActivity, URL.appendURLParamNoSign(url), null);
            }
        });
    }

    public void jumpToCenter()
    {
        doWithCheckLogin(new Runnable()
        {
            @Override
            public void run()
            {
                BEvent.event("homepage");
                Bundle bundle = new Bundle();
                AvatarFrame bean = AvatarFrameManager.getInstance().getAvatarFrame();
                bundle.putString("userName", Account.getInstance().getUserName());
                bundle.putString("userIcon", Account.getInstance().getUserAvatar());
                // An empty string stands in when the manager has no avatar frame, so the bundle
                // never carries a null frame address.
                bundle.putString("avatarFrame", bean == null ? "" : bean.frameUrl);

                // The reading times come from the last fetched data, so they stay at MineData's
                // defaults until a fetch has succeeded.
                bundle.putLong("todayTime",mData.readTime.todayTime);
                bundle.putLong("totalTime",mData.readTime.totalTime);
                DynamicPluginLauncher.startPlugin(mView.getActivity(), "plugin://pluginwebdiff_bookdetail/PersonalFragment", bundle);
            }
        });
    }

    public void jumpToAllBooks()
    {
        doWithCheckLogin(new Runnable()
        {
            @Override
            public void run()
            {
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("pos", "1");
                BEvent.event("sd04", map);
                DynamicPluginLauncher.startPlugin(mCurActivity, DynamicPluginLauncher.buildPluginUrl("CloudFragment"), null);
            }
        });
    }

    public void jumpToLv()
    {
        // Opens the level page without a login check.
        DynamicPluginLauncher.startPlugin(mCurActivity, MineUrls.URL_LEVEL, null);
    }

    public void jumpToAccount()
    {
        jumpWithCheckLogin(Util.pinUrlParam(MineUrls.URL_ACCOUNT, "pk=CLI_MyProperty&pca=mine"));
    }

    public void jumpToVIP()
    {
        // VIP and recharge open without a login check; the address from the fetched data first
        // gets the no-sign parameters and then the tracking parameters.
        DynamicPluginLauncher.startPlugin(mCurActivity, Util.pinUrlParam(URL.appendURLParamNoSign(mData.vip.getUrl()), "pk=CLI_my_vip&pca=mine"), null);
    }

    public void jumpToRecharge()
    {
        DynamicPluginLauncher.startPlugin(mCurActivity, Util.pinUrlParam(URL.appendURLParamNoSign(mData.recharge.getUrl()), "pk=CLI_recharge&pca=mine"), null);
    }

    public void jumpToVouchers()
    {
        // The tracking parameters are added first, and jumpWithCheckLogin appends the no-sign
        // parameters after login.
        jumpWithCheckLogin(Util.pinUrlParam(mData.voucher.getUrl(), "pk=CLI_my_gift&pca=mine"));
    }

    public void jumpToMessageCenter()
    {
        doWithCheckLogin(new Runnable()
        {
            @Override
            public void run()
            {
                if (!isViewAttached())
                {
                    return;
                }
                // Posting MSG_RED_POINT_CHANGED makes handleMessage rebind the red point.
                Message msg = getView().getHandler().obtainMessage();
                msg.what = PushManager.MSG_RED_POINT_CHANGED;
                getView().getHandler().sendMessage(msg);

                // Resetting the count to 0 is what should clear the red point.
                PushManager.getInstance().setMessageCount(0);
                BEvent.event("msg_center");
                DynamicPluginLauncher.startPlugin(mView.getActivity(), DynamicPluginLauncher.buildPluginUrl("MessageFragment"), null);

                // A non-empty pending time is saved under "me_red_point" and then cleared, so a
                // later visit does not write it again.
                if (!TextUtils.isEmpty(mRedPointLastUpdateTime))
                {
                    SPHelper.getInstance().setString("me_red_point", mRedPointLastUpdateTime);
                    mRedPointLastUpdateTime = null;
                }
            }
        });
    }

    public void jumpToSetting()
    {
        BEvent.event("mu05");
        SettingLauncher.launch(mCurActivity);
        // Applies the push-left slide animation to the settings screen that has just been
        // launched.
        Util.overridePendingTransition(mCurActivity, R.anim.push_left_in, R.anim.push_left_out);
    }

    public void jumpToHelp()
    {
        ArrayMap<String, String> map = new ArrayMap<>();
        map.put("set", "2");
        BEvent.event("mu0801", map);
        String url  = Util.pinUrlParam(URL.URL_HELPER_CENTER, "pk=CLI_myFeedback&pca=mine");
        Intent intent = new Intent(mCurActivity, ActivityWeb.class);
        intent.putExtra("url", url);
        // Opens the help center in ActivityWeb with the hideRightIcon extra set to true.
        intent.putExtra("hideRightIcon",true);
        mCurActivity.startActivity(intent);
        Util.overridePendingTransition(mCurActivity, R.anim.push_left_in, R.anim.push_left_out);
    }
    
    public void jumpToSatisfaction() {
    	// Opens the satisfaction page with only the no-sign parameters appended and no login
    	// check.
    	DynamicPluginLauncher.startPlugin(mCurActivity, URL.appendURLParamNoSign(URL.URL_SATISFATION), null);
    }
    
    public void jumpToPrefer() {
    	DynamicPluginLauncher.startPlugin(mCurActivity, Util.pinUrlParam(MineUrls.URL_PREFER, "pk=CLI_prefer_set&pca=mine"), null);
    }

    public void login()
    {
        AccountHelper.startLogin(mCurActivity);
    }
    @Override
    public boolean handleMessage(Message msg)
    {
        boolean ret = true;
        switch (msg.what)
        {
            case ActivityBookShelf.MSG_TAB_RESELECTED:
            {
                if (!isViewAttached())
                {
                    // If the view is detached, this returns false at once, so super.handleMessage
                    // is not reached for this message.
                    return false;
                }
                getView().scrollToTop();
                bindMeData();
                Map<String, String> param = new ArrayMap<>();
                param.put("page_type", "tab_bar");
                param.put("cli_res_type", "fn_tab");
                // Logs the reselect as a tap on tab bar item "3" with act_type "top".
                param.put("cli_res_id", "3");
                param.put("act_type", "top");
                BEvent.clickEvent(param, true, null);
            }
            break;
            case PushManager.MSG_RED_POINT_CHANGED:
            {
                // This case has no break and falls into default, so ret becomes false and the
                // message also goes on to super.handleMessage.
                bindMsgRedPoint();
            }
            default:
                ret = false;
                break;
        }

        if (ret)
            return ret;

        return super.handleMessage(msg);
    }

    private IAccountChangeCallback mAccountChangeCallback = new IAccountChangeCallback()
    {
        @Override
        public boolean onBeforeAccountChange(String oldUserName, String newUserName)
        {
            // Nothing is done before an account change; the callback just returns false.
            return false;
        }

        @Override
        public boolean onAfterAccountChange(String oldUserName, String newUserName)
        {
            if (!isViewAttached())
            {
                return false;
            }

            // Rebinding after a change shows the unlogged view on logout, or the loading and login
            // views for a new user.
            bindMeData();
            return false;
        }
    };

    private IAccountQueryCallback mAccountQueryCallback = new IAccountQueryCallback()
    {
        @Override
        public void onStart()
        {
        }

        @Override
        public void onComplete(boolean success, Bundle data)
        {
            // A failed query is ignored; the view keeps whatever it last showed.
            if (success)
            {
                IreaderApplication.getInstance().runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        if (!isViewAttached())
                        {
                            return;
                        }
                        getView().bindLoginView();
                    }
                });
            }
        }
    };

    private MineDataFetcher.MineDataListener mMeDataCallback = new MineDataFetcher.MineDataListener()
    {
        @Override
        public void onDataParsed(MineData data)
        {
            // The field is set before the UI post, so jump methods use the newest data even if the
            // view is detached and the bind is skipped.
            mData = data;

            IreaderApplication.getInstance().runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (!isViewAttached())
                    {
                        return;
                    }
                    getView().bindView(mData);
                }
            });
        }

        @Override
        public void onFail(Exception e)
        {
            if (!isViewAttached())
            {
                return;
            }

            if (e instanceof JSONCodeException)
            {
                // Error code 50000 logs the account out and shows a toast asking the user to log
                // in again.
                if (((JSONCodeException)e).mCode == 50000)
                {
                    Account.getInstance().logout();
                    APP.showToast("账号已下线，请重新登录");
                }
                else
                {
                    // Any other JSON error code shows the exception's own message.
                    APP.showToast(e.getMessage());
                }
            }
            else if (e instanceof NetworkErrorException)
            {
                // Network errors show a poor-network toast; other exception types show nothing.
                APP.showToast("您的网络状态不好");
            }
        }
    };
}
