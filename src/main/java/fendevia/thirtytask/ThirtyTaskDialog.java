/*
 * Shows a non-cancelable reward dialog for the 30-day reading task, with a pulsing image. The
 * constructor inflates the views, and bindData stores the task data and picks between a coin state
 * showing the amount (new users) and a state showing the app name, then starts the pulse loop.
 * onCreate attaches the view and registers an account-change callback, which the dismiss listener
 * removes along with the animators. show marks a global dialog as showing, records exposure and
 * sets a shared-preference flag. Tapping the content opens the welfare page, after a login if
 * needed; an account switch during that login turns it into a toast and a dismiss.
 */
package fendevia.thirtytask;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowRelativeLayout;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.AdThirdStats;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 读书任务 获取30日提现的提示广告
 */
public class ThirtyTaskDialog extends Dialog implements View.OnClickListener, IAccountChangeCallback {

    /**
     * The "0.#" pattern keeps at most one decimal and drops a trailing zero: 12.0 shows as "12",
     * 1.5 as "1.5".
     */
    private DecimalFormat amountFormat;
    private TextView coinCountView;
    private TextView coinUnitView;
    private TextView coinTagView;
    private ImageView closeButton;
    private ImageView animImage;
    private TextView titleView;
    private TextView titleView2;
    private TextView contentView2;
    private View rootView;
    private NightShadowRelativeLayout contentLayout;
    private ValueAnimator shrinkAnimator;
    private ValueAnimator growAnimator;

    private ThirtyTaskData taskData;
    /**
     * Set by onAfterAccountChange and never reset; the login callback reads it to decide between
     * opening welfare and rejecting.
     */
    private boolean accountChanged;

    public ThirtyTaskDialog(@NonNull Context context)
    {
        super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        // Views are built here, so bindData may be called before show.
        initViews(context);
    }

    private void openWelfare()
    {
        // The dialog is closed before navigating away from it.
        dismiss();
        Bundle bundle = new Bundle();
        bundle.putString("param_update_welfare_show_pop", "&page_origin=bookstore");
        PluginRely.jumpToMainPage(APP.getCurrActivity(), bundle, 2);
        Intent intent = new Intent();
        intent.setAction("dj.action.welfare.showpop");
        intent.putExtra("param_update_welfare_show_pop", "&page_origin=bookstore");
        // The same extra also goes out as a local broadcast, which reaches only receivers
        // registered with LocalBroadcastManager in this process.
        LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
    }

    private ValueAnimator createAnimator()
    {
        // A fraction from 0 to 1 over 400 ms, eased in and out; each update listener maps it to a
        // scale.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(400);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        return animator;
    }

    private void initViews(Context ctx)
    {
        // Back and outside taps do nothing; within this class, only the close button, the welfare
        // jump or the account-mismatch path dismisses it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        rootView = View.inflate(ctx, R.layout.dialog_thirty_task_cash, null);

        contentLayout = (NightShadowRelativeLayout) rootView.findViewById(R.id.Id_withdraw_content_layout_thirty);
        contentLayout.setCorners(Util.dipToPixel(APP.getAppContext(), 12), 15);
        contentLayout.setBackgroundResource(R.drawable.bg_red_envelope_thirty);


        titleView = (TextView) rootView.findViewById(R.id.Id_withdraw_title_thirty);
        coinCountView = (TextView) rootView.findViewById(R.id.Id_withdraw_coin_count);
        coinUnitView = (TextView) rootView.findViewById(R.id.Id_withdraw_coin_unit);
        coinTagView= (TextView) rootView.findViewById(R.id.Id_withdraw_coin_tag);
        titleView2 = (TextView) rootView.findViewById(R.id.Id_withdraw_title_thirty_2);
        contentView2 = (TextView) rootView.findViewById(R.id.Id_withdraw_content_thirty_2);

        animImage = (ImageView) rootView.findViewById(R.id.Id_withdraw_anim_iv_thirty);
        closeButton = (ImageView) rootView.findViewById(R.id.Id_withdraw_close);

        // Text for the non-coin state, which is shown when the user is not new.
        titleView2.setText(PluginRely.getAppName());

        closeButton.setOnClickListener(this);
        contentLayout.setOnClickListener(this);

        amountFormat = new DecimalFormat("0.#");

        if (PluginRely.getEnableNight())
            Util.setNightModeImageResource(closeButton);

        setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                GlobalFieldRely.isShowingGlobalDialog  = false;
                MineRely.removeGlobalAccountChangeCallback(ThirtyTaskDialog.this);
                // The fields are cleared before cancel, because cancel delivers onAnimationEnd,
                // whose listener would otherwise start the other animator; the null checks then
                // end the loop.
                ValueAnimator shrink = shrinkAnimator;
                ValueAnimator grow = growAnimator;
                shrinkAnimator = null;
                growAnimator = null;
                if (shrink != null)
                    shrink.cancel();
                if (grow != null)
                    grow.cancel();
            }
        });
    }

    /**
     * Built when absent; dismiss cancels and clears them. Shrink scales 1.0 to 0.9 and grow scales 0.9 to 1.0, and each one's end starts
     * the other, so the image pulses continuously.
     */
    private void startAnimations(){
        if (shrinkAnimator == null){

            if (animImage != null)
            {
                // Scaling then happens around the point (54dp, 54dp) of the image instead of the
                // view's default center.
                animImage.setPivotX(Util.dipToPixel(getContext(), 54));
                animImage.setPivotY(Util.dipToPixel(getContext(), 54));
            }


            shrinkAnimator = createAnimator();
            shrinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    Float value = (Float) animation.getAnimatedValue();
                    if (animImage != null)
                    {
                        // Fraction 0 gives scale 1.0, 0.5 gives 0.95, and 1 gives 0.9.
                        animImage.setScaleX(1 - value * 0.1f);
                        animImage.setScaleY(1 - value * 0.1f);
                    }


                }
            });
            shrinkAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse)
                {
                    super.onAnimationEnd(animation, isReverse);

                    // The null check is what lets dismiss stop the ping-pong once the fields are
                    // cleared.
                    if (growAnimator != null)
                        growAnimator.start();
                }
            });

            growAnimator = createAnimator();
            growAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    Float value = (Float) animation.getAnimatedValue();
                    if (animImage != null)
                    {
                        // Starts at 0.9, where shrink ended, and returns to 1.0, so the handoff
                        // between the two animators has no jump.
                        animImage.setScaleX(0.9f + value * 0.1f);
                        animImage.setScaleY(0.9f + value * 0.1f);
                    }
                }
            });

            growAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse)
                {
                    super.onAnimationEnd(animation, isReverse);
                    if (shrinkAnimator != null)
                        shrinkAnimator.start();
                }
            });
        }
    }

    private void trackClick(String button){

        // Without bound data no event is sent; JSON errors are swallowed so tracking never affects
        // the click.
        if (taskData == null) return;

        try
        {
            JSONObject object = new JSONObject();
            object.put("block", "window");
            object.put("position", "30日任务首日关书弹窗");
            object.put("button", button);
            // position_id is 1 for a new user and 2 otherwise.
            object.put("position_id", taskData.isNewUser() ? 1 : 2);

            AdThirdStats.track("click_Window", object);

            if (PluginRely.isDebuggable())
                LOG.D("UserThirtyTask_dialog", "点击事件：" + object.toString());

        }
        catch (Exception e)
        {
        }



    }

    private void loginAndOpen()
    {
        //登录成功，跳转
        if (PluginRely.isLoginSuccess())
        {
            // Already logged in, so the jump happens with no account check.
            openWelfare();
        }
        else
        {
            //登录
            Bundle loginParams = new Bundle();
            loginParams.putString("loginTriggerPosition", "30日任务关书弹窗");
            // The envelope amount is passed only for new users. The monthly amount is passed
            // whenever data is bound.
            if (taskData != null && taskData.isNewUser())
                loginParams.putFloat("newUser_red_envelope_coin", taskData.amount);
            if (taskData != null)
                loginParams.putFloat("newUser_red_envelope_month_coin", taskData.monthAmount);

            // The account callback registered in onCreate may fire while this login runs, and it
            // sets accountChanged before this Runnable reads it.
            MineRely.login(APP.getCurrActivity(), loginParams, new Runnable()
            {
                @Override
                public void run()
                {

                    //登录成功
                    if (!accountChanged)
                    {
                        if (PluginRely.isDebuggable())
                            LOG.D("UserThirtyTask_dialog", "登录后账号没变化，跳转到福利Tab");

                        openWelfare();
                    }
                    else
                    {

                        if (PluginRely.isDebuggable())
                            LOG.D("UserThirtyTask_dialog", "登录后账号变更！！！！直接认为失败了");

                        APP.showToast("您登录的账号不符合领取条件");
                        dismiss();
                    }

                }
            }, null);
        }

    }


    private void trackPopup(){

        if (taskData == null) return;
        try
        {
            JSONObject object = new JSONObject();
            object.put("block", "window");
            object.put("position", "30日任务首日关书弹窗");
            object.put("position_id", taskData.isNewUser() ? 1 : 2);
            AdThirdStats.track("popup_Window", object);

            if (PluginRely.isDebuggable())
                LOG.D("UserThirtyTask_dialog", "曝光事件：" + object.toString());
        }
        catch (Exception e)
        {

        }
    }

    /**
     * true shows the title and amount group and hides the app-name group; false does the reverse.
     */
    private void showCoinState(boolean coinState){

        if (coinState)
        {
            Util.showViews(titleView, coinCountView, coinUnitView,coinTagView);
            Util.invisibleView(titleView2, contentView2);
        }
        else
        {
            Util.invisibleView(titleView, coinCountView, coinUnitView, coinTagView);
            Util.showViews(titleView2, contentView2);
        }
    }


    public void bindData(ThirtyTaskData data)
    {
        // Stored even when null, which turns off both tracking methods.
        taskData = data;

        if (data != null)
        {
            //设置红包金额
            if (data.isNewUser()){
                try
                {
                    // The amount text is set only for new users; for others the coin views stay
                    // hidden, so their old text does not matter.
                    coinCountView.setText(amountFormat.format(data.amount));
                }
                catch (Exception e)
                {
                    // Fallback without formatting, e.g. "12.0" instead of "12".
                    coinCountView.setText(String.valueOf(data.amount));
                }
            }

            showCoinState(data.isNewUser());
            // Builds the animators only the first time; the start below runs on every bind.
            startAnimations();
            // Starts the loop on every bind, while the animators themselves are built only when absent.
            if (shrinkAnimator != null)
                shrinkAnimator.start();

        }
    }


    @Override
    public boolean onBeforeAccountChange(String oldUserName, String newUserName) {
        return false;
    }

    @Override
    public boolean onAfterAccountChange(String oldUserName, String newUserName) {

        // An empty old name counts as a change. For example, "" to "abc" sets the flag and later
        // shows the toast, while "abc" to "ABC" matches ignoring case and leaves it false.
        if (TextUtils.isEmpty(oldUserName) || !oldUserName.equalsIgnoreCase(newUserName))
        {
            accountChanged = true;
        }

        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {

        // A rapid repeat tap is dropped, but it is still reported to the click tracker, just like
        // a normal tap.
        if (PluginRely.inQuickClick())
        {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (v == closeButton)
        {
            // Tracking after dismiss still works, because dismiss does not clear taskData.
            dismiss();
            trackClick("关闭");
        }
        else if (v == contentLayout)
        {
            // Tracks after starting login; login is asynchronous, so the event is sent before its
            // outcome.
            loginAndOpen();
            trackClick("打开红包");
        }



        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated rootView is attached here when the dialog is first shown; the callback
        // added here is removed in the dismiss listener.
        setContentView(rootView);
        MineRely.addGlobalAccountChangeCallback(this);
    }

    @Override
    public void show() {
        super.show();

        // Set after the window is shown and cleared in the dismiss listener.
        GlobalFieldRely.isShowingGlobalDialog = true;
        trackPopup();

        // Records that this dialog has been shown, under a key readable through PluginRely shared
        // preferences.
        PluginRely.setSPBoolean("sp_key_usr_thirty_task_has_show", true);
    }
}
