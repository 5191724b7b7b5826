/*
 * Collects a name and an identity card number, checks the card's format locally as the user types,
 * and enables submit only when both inputs pass. A tap on submit, once the privacy checkbox is
 * ticked, passes card and name to the presenter's verify. The presenter answers through
 * onAuthResult or onAuthFail, which restore the button and notify the optional listeners, the
 * fragment callback and RealNameManager. On success, and on failure code 40001, the page closes.
 * The text watchers and updateSubmitState share the nameEmpty and cardInvalid flags. A keyboard
 * watcher registered in initListener scrolls the root view so the input stays above the soft
 * keyboard, and onDestroyView releases it.
 */
package com.ss.union.game.sdk.core.realName.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.mvp.IPresenter;
import com.ss.union.game.sdk.common.util.DensityUtil;
import com.ss.union.game.sdk.common.util.FragmentUtils;
import com.ss.union.game.sdk.common.util.InputMethodUtil;
import com.ss.union.game.sdk.common.util.ResourceUtil;
import com.ss.union.game.sdk.common.util.SpannableBuilder;
import com.ss.union.game.sdk.common.util.ToastUtil;
import com.ss.union.game.sdk.common.util.logger.Logger2;
import com.ss.union.game.sdk.core.antiAddiction.logic.AntiAddictionHelper;
import com.ss.union.game.sdk.core.base.config.ConfigManager;
import com.ss.union.game.sdk.core.realName.RealNameManager;
import com.ss.union.game.sdk.core.realName.RealNameManager.DataListener;
import com.ss.union.game.sdk.core.realName.callback.LGRealNameCallback;
import com.ss.union.game.sdk.core.realName.presenter.RealNameContract;
import com.ss.union.game.sdk.core.realName.presenter.RealNamePresenter;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.regex.PatternSyntaxException;

import fendevia.agreement.AgreementHelper;
import fendevia.track.RealNameTracker;

/**
 * Implements the presenter's view contract, so the presenter calls onAuthResult or onAuthFail
 * here. It is abstract, and buildPresenter, setListener and setSubmitListener are the protected
 * hooks for subclasses.
 */
public abstract class RealNameFragment extends BaseFragment implements RealNameContract.RealNameView {
    /**
     * Of these constants, only TYPE_109 is read in this class, in setRealNameMessage, where it is
     * compared with the bundleType read from the arguments.
     */
    public static final int TYPE_100 = 100;
    public static final int TYPE_101 = 101;
    public static final int TYPE_102 = 102;
    public static final int TYPE_103 = 103;
    public static final int TYPE_104 = 104;
    public static final int TYPE_105 = 105;
    public static final int TYPE_106 = 106;
    public static final int TYPE_107 = 107;
    public static final int TYPE_108 = 108;
    public static final int TYPE_109 = 109;

    /**
     * Argument keys. initArgument reads KEY_BUNDLE_TYPE and KEY_SHOW_CLOSE_BTN; KEY_STYLE is not
     * read in this class.
     */
    protected static final String KEY_BUNDLE_TYPE = "key_bundle_type";
    protected static final String KEY_SHOW_CLOSE_BTN = "key_show_close_btn";
    protected static final String KEY_STYLE = "key_style";

    /**
     * Values passed to setCardInputState. Any other value falls into its default branch and
     * changes nothing.
     */
    private static final int STATE_ERROR = 1;
    private static final int STATE_NORMAL = 2;

    /**
     * Texts shown under the card field. The card watcher uses MSG_TEXT_1 when a 15- or
     * 18-character entry fails isValidIdCard, and MSG_TEXT_3 when the entry is longer than 18
     * characters.
     */
    private static final String MSG_TEXT_1 = "填写格式不正确";
    private static final String MSG_TEXT_2 = "身份证有非法字符！";
    private static final String MSG_TEXT_3 = "身份证长度不能超过18位！";

    ImageView backButton;
    LinearLayout contentLayout;
    ImageView closeButton;
    ImageView nameClearButton;
    ImageView cardClearButton;
    EditText nameEdit;
    EditText cardEdit;
    TextView nextButton;
    ProgressBar progressBar;
    FrameLayout submitLayout;
    TextView cardErrorText, nameErrorText;
    protected CheckBox privacyCheckBox;

    /**
     * May be absent from the layout, so setRealNameMessage checks it for null before setting text.
     */
    @Nullable
    TextView realNameMsgText;
    View rootView;
    private View cardIdLayout;
    private TextView privacyText;
    private LinearLayout privacyLayout;

    /**
     * Set in initListener and released in onDestroyView, so the keyboard callbacks stop scrolling
     * a view that is gone.
     */
    private InputMethodUtil.KeyboardWatcher keyboardHelper;
    /**
     * Stays 0 when no argument sets it, which matches none of the TYPE constants.
     */
    private int bundleType;

    /**
     * Both flags start true, so submit stays disabled until the watchers see valid input. The name
     * watcher updates nameEmpty; only setCardInputState updates cardInvalid.
     */
    boolean nameEmpty = true;
    boolean cardInvalid = true;
    /**
     * Refreshed from RealNameManager on each failure and used only to forward that failure.
     */
    private LGRealNameCallback lastCallback;
    private RealNameListener listener;
    /**
     * Fetched from RealNameLinkFragment at each success rather than stored ahead of time, so it
     * always reflects that fragment's current listener.
     */
    private RealNameListener linkListener;
    private View.OnClickListener submitListener;

    @Override
    protected boolean initArgument(Bundle args) {
        if (args != null) {
            bundleType = args.getInt(KEY_BUNDLE_TYPE, bundleType);
            boolean showCloseBtn  = args.getBoolean(KEY_SHOW_CLOSE_BTN,true);
            return true;
        }
        return false;
    }

    @Override
    protected IPresenter initPresenter() {
        return buildPresenter();
    }

    @Override
    protected void initView() {
        // Views are looked up by id name. The click listeners set in initListener dereference most
        // of these fields without null checks.
        rootView = findViewById("root_view");
        contentLayout = (LinearLayout) findViewById("lg_rl_ll");
        closeButton = (ImageView) findViewById("lg_rl_close");
        nameClearButton = (ImageView) findViewById("lg_name_del_iv");
        cardClearButton = (ImageView) findViewById("lg_card_del_iv");
        nameEdit = (EditText) findViewById("lg_rl_name_et");
        cardEdit = (EditText) findViewById("lg_rl_card_et");
        cardErrorText = (TextView) findViewById("lg_card_error_tv");
        nameErrorText = (TextView) findViewById("lg_name_error_tv");
        nextButton = (TextView) findViewById("lg_rl_next");
        progressBar = (ProgressBar) findViewById("lg_rl_loading");
        submitLayout = (FrameLayout) findViewById("lg_submit_fl");
        realNameMsgText = (TextView) findViewById("real_name_msg_tv");
        backButton = (ImageView) findViewById("lg_real_name_back");
        cardIdLayout = findViewById("lg_card_id_layout");

        privacyCheckBox = (CheckBox) findViewById("lg_privacy_checkbox");
        // Enlarges the checkbox's tap area beyond its drawn size.
        DensityUtil.expandTouchArea(privacyCheckBox, 36);
        privacyText = (TextView) findViewById("lg_real_name_privacy_container");
        privacyLayout = (LinearLayout) findViewById("lg_privacy_layout");
        // The span covers characters 0 to 6, which is the whole six-character label. Tapping it
        // opens the agreement through AgreementHelper with this fragment as the host.
        privacyText.setText(
            SpannableBuilder.create("认证服务协议").applyStyle(0, 6).setClickSpan(new ClickableSpan() {
                @Override
                @SensorsDataInstrumented
                public void onClick(@NonNull View widget) {
                    AgreementHelper.open(1, RealNameFragment.this);
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) { // 不应用默认的链接颜色和下划线
                }
            }, 0, 6).build()
        );
        // A fully transparent highlight, so tapping the link paints no background behind the text.
        privacyText.setHighlightColor(Color.parseColor("#00000000"));
        // Without a LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        privacyText.setMovementMethod(new LinkMovementMethod());
        // Records a show event each time the view is initialised.
        RealNameTracker.onShow();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (rootView != null) rootView.scrollTo(0, 0);
        if (keyboardHelper != null && keyboardHelper.isKeyboardShown() && getActivity() != null) {
            InputMethodUtil.hideSoftInput(getActivity(), rootView);
        }
    }

    @Override
    protected void initListener() {
        // Clearing the text fires the matching watcher, which hides the clear button and
        // recomputes the submit state.
        nameClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (nameEdit != null) {
                    nameEdit.setText("");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        cardClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (cardEdit != null) {
                    cardEdit.setText("");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The first call disables submit, because both fields are empty and both flags are still
        // true.
        updateSubmitState();
        // 输入框聚焦输入提示
        cardEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setCardInputState(STATE_NORMAL, null);
                    RealNameTracker.onCardFocus();
                }
            }
        });
        // 输入框监听
        cardEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The card text is checked only at lengths 15, 18 and above 18. At 16 or 17
                // characters, and below 15, the previous state is kept. For example, typing
                // "123456789012345" is valid at 15 digits; a 16th digit leaves that state
                // unchanged, and at 18 characters the entry is checked again.
                String text = cardEdit.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    int len = text.length();
                    if (len > 0) {
                        if (len >= 15) {
                            if (len == 15 || len == 18) {
                                if (!isValidIdCard(text)) {
                                    setCardInputState(STATE_ERROR, MSG_TEXT_1);
                                } else {
                                    setCardInputState(STATE_NORMAL, null);
                                }
                            } else if (len > 18) {
                                setCardInputState(STATE_ERROR, MSG_TEXT_3);
                            }
                        }
                        // 如果删除按钮是隐藏的，那么显示
                        if (cardClearButton != null && cardClearButton.getVisibility() == View.GONE) {
                            cardClearButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // 输入框为空
                    setCardInputState(STATE_NORMAL, null);
                    // 如果删除按钮是显示的，那么隐藏
                    if (cardClearButton != null && cardClearButton.getVisibility() == View.VISIBLE) {
                        cardClearButton.setVisibility(View.GONE);
                    }
                }
                // Runs after setCardInputState, so the cardInvalid value it reads is current.
                updateSubmitState();
            }
        });
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    RealNameTracker.onNameFocus();
                }
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The name is checked only for being non-empty; no format rule applies to it.
                if (s != null && s.length() > 0) {
                    if (nameClearButton != null && nameClearButton.getVisibility() == View.GONE) {
                        nameClearButton.setVisibility(View.VISIBLE);
                    }
                    nameEmpty = false;
                } else {
                    if (nameClearButton != null && nameClearButton.getVisibility() == View.VISIBLE) {
                        nameClearButton.setVisibility(View.GONE);
                    }
                    nameEmpty = true;
                }
                updateSubmitState();
            }
        });
        // Close reports a -1004 cancel through exitWithResult, which notifies the manager and
        // callback and closes the page. It then records the click and shows the retention page
        // with argument 0.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // 关闭按钮
                exitWithResult(-1004, true);
                RealNameTracker.onCloseClick();
                RealNameRetentionFragment.showRetention(0);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // When the checkbox is unticked, isPrivacyChecked has already shown a toast. The
                // click is still recorded, but nothing is submitted.
                if (!isPrivacyChecked()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                RealNameTracker.onSubmitClick();
                // 提交按钮
                if (submitListener != null) {
                    // The subclass hook runs before the request is sent.
                    submitListener.onClick(v);
                }
                submitRealName();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Back passes close=false, so exitWithResult only calls back() and reports no failure.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                exitWithResult(-1004, false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The checkbox starts ticked when the app config asks for it; otherwise it keeps its
        // layout default.
        if (ConfigManager.AppConfig.isRealNameCheck()) {
            privacyCheckBox.setChecked(true);
        }
        // Tapping anywhere on the row toggles the checkbox, not just the box itself.
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                privacyCheckBox.setChecked(!privacyCheckBox.isChecked());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // AntiAddictionHelper alone decides whether back is shown.
        backButton.setVisibility(isBackButtonVisible() ? View.VISIBLE : View.GONE);
        setRealNameMessage();
        keyboardHelper =
            InputMethodUtil.registerKeyboardListener(getContext(), getWindow(), new InputMethodUtil.KeyboardListener() {
                @Override
                public void onKeyboardHidden(int keyboardHeight) {
                    rootView.scrollTo(0, 0);
                }

                @Override
                public void onKeyboardShown(int keyboardHeight) {
                    try {
                        if (rootView instanceof FrameLayout && ((FrameLayout) rootView)
                            .getChildCount() >= 1) {
                            // In landscape the card field itself is kept visible. bottom is the
                            // space between the field and the screen's bottom edge. For example,
                            // with screen height 1080, field top 700 and field height 100, bottom
                            // is 280. A 400-pixel keyboard then scrolls the view by 120 plus
                            // dp2px(5).
                            if (isLandscape()) {
                                int[] location = new int[2];
                                cardIdLayout.getLocationInWindow(location);
                                int top = location[1];
                                int bottom =
                                    DensityUtil.getScreenHeight() - top - cardIdLayout.getHeight();
                                if (keyboardHeight > bottom) {
                                    int scrollY = keyboardHeight - bottom + DensityUtil.dp2px(5.0F);
                                    rootView.scrollTo(0, scrollY);
                                }
                            } else {
                                // In portrait the whole first child is kept visible, and the
                                // status bar height is added to the screen height before the space
                                // below it is measured.
                                View contentView = ((FrameLayout) rootView).getChildAt(0);
                                int[] location = new int[2];
                                contentView.getLocationInWindow(location);
                                int top = location[1];
                                int bottom =
                                    DensityUtil.getScreenHeight() + FragmentUtils.getStatusBarHeight()
                                        - top - contentView.getHeight();
                                if (keyboardHeight > bottom) {
                                    int scrollY = keyboardHeight - bottom + DensityUtil.dp2px(5.0F);
                                    rootView.scrollTo(0, scrollY);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger2.log("adjust rootView height exception : " + e);
                    }
                }
            });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyboardHelper != null) {
            keyboardHelper.release();
        }
    }

    private void setRealNameMessage() {
        // Only TYPE_109 swaps in the string resource named "lg_tt_ss_real_name_msg_for_pay"; other
        // types keep the layout's text.
        if (bundleType == TYPE_109 && realNameMsgText != null) {
            realNameMsgText.setText(ResourceUtil.getString("lg_tt_ss_real_name_msg_for_pay"));
        }
    }

    private void updateSubmitState() {
        // Submit is enabled only when both fields have text, neither flag is set and the card has
        // a valid form. nameEmpty follows the name watcher; cardInvalid changes only through
        // setCardInputState, so every STATE_NORMAL call clears it, including gaining focus.
        if (!TextUtils.isEmpty(nameEdit.getText().toString()) && !TextUtils.isEmpty(cardEdit.getText().toString()) &&
                !nameEmpty && !cardInvalid && isValidIdCard(cardEdit.getText().toString())) {
            // 已填写完，按钮可用
            if (submitLayout != null) {
                submitLayout.setEnabled(true);
                nextButton.setEnabled(true);
            }
        } else {
            // 未填写完，按钮不可用
            if (submitLayout != null) {
                submitLayout.setEnabled(false);
                nextButton.setEnabled(false);
            }
        }
    }

    /**
     * Shows progress, hides the button and disables submit while verification runs; onVerifyFailed
     * restores them. The keyboard is hidden before the presenter is called.
     */
    private void submitRealName() {
        progressBar.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.GONE);
        submitLayout.setEnabled(false);
        hideKeyboard();
        String name = nameEdit.getText().toString();
        String card = cardEdit.getText().toString();
        verifyRealName(card, name);
    }

    /**
     * Shows a toast and returns false when the agreement checkbox is unticked.
     */
    private boolean isPrivacyChecked() {
        if (!privacyCheckBox.isChecked()) {
            //用户协议toast提醒
            ToastUtil.getInstance().showToast("阅读并同意底部协议才可进行实名认证");
            return false;
        }
        return true;
    }

    private boolean isBackButtonVisible() {
        if (AntiAddictionHelper.shouldShowBackButton()) {
            return true;
        }
        return false;
    }

    /**
     * Returns without any change if either view is missing. In the error branch the message is
     * shown only when non-empty, but the error background and cardInvalid are always set.
     */
    private void setCardInputState(int state, String msg) {
        if (null == cardEdit || cardErrorText == null) {
            return;
        }

        switch (state) {
            case STATE_ERROR:
                if (!TextUtils.isEmpty(msg)) {
                    cardErrorText.setVisibility(View.VISIBLE);
                    cardErrorText.setText(msg);
                }
                cardEdit.setBackgroundResource(ResourceUtil.getDrawableId(
                    "lg_real_name_input_error"));
                cardInvalid = true;
                break;
            case STATE_NORMAL:
                if (cardErrorText.getVisibility() == View.VISIBLE) {
                    cardErrorText.setVisibility(View.GONE);
                }
                cardEdit.setBackgroundResource(ResourceUtil.getDrawableId(
                    "lg_selector_real_name_input"));
                cardInvalid = false;
                break;
            default:
                break;
        }
    }

    /**
     * Stores a listener that the submit click runs before submitRealName.
     */
    protected void setSubmitListener(View.OnClickListener listener) {
        submitListener = listener;
    }

    /**
     * Stores the listener that onVerifySuccess and onVerifyFailed notify first.
     */
    protected void setListener(RealNameListener listener) {
        this.listener = listener;
    }

    /**
     * Subclasses may override this to supply a different RealNamePresenter.
     */
    protected RealNamePresenter buildPresenter() {
        return new RealNamePresenter();
    }

    /**
     * 判断身份证有效性
     */
    public static boolean isValidIdCard(String card) {
        // Checks only the format: after upper-casing, the card must be 15 digits, or 17 digits
        // followed by a digit or X. For example, "12345678901234567x" becomes "12345678901234567X"
        // and passes, while a 16-digit entry fails. Empty or null input returns false.
        boolean result = true;
        if (TextUtils.isEmpty(card)) {
            result = false;
        } else {
            card = card.toUpperCase();
            String regex = "(^\\d{15}$)|(^\\d{17}([0-9]|X)$)";
            try {
                if (!card.matches(regex)) {
                    result = false;
                }
            } catch (PatternSyntaxException e) {
                result = true;
            }
        }
        return result;
    }

    /**
     * With close false, the page only goes back and nothing is reported. With close true, the
     * manager and the fragment callback receive the code with its getErrorMessage text, and then
     * the page closes.
     */
    private void exitWithResult(int code, boolean close) {
        if (!close) {
            back();
        } else {
            RealNameManager.getInstance().notifyFail(code, getErrorMessage(code));
            if (getCallback() != null) {
                ((LGRealNameCallback) getCallback()).onFail(code, getErrorMessage(code));
            }
            close();
        }
    }

    /**
     * Order: tracker and listener first, then the progress bar is hidden and the button restored.
     * updateSubmitState re-enables submit if the inputs are still valid. The shown message is
     * fixed text for 41000, otherwise the server message, otherwise the getErrorMessage text.
     */
    private void onVerifyFailed(int code, String msg) {
        RealNameTracker.onVerifyFail(code);
        if (listener != null) {
            listener.onError(code, msg);
        }
        progressBar.setVisibility(View.GONE);
        cardErrorText.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        updateSubmitState();
        // For 40001 the failure is reported once and the page closed.
        if (code == 40001) {//该账号已经完成实名认证
            exitWithResult(code, true);
            return;
        } else if (code == 41000) {
            cardErrorText.setText("实名次数已达限制，请明日重试");
        } else if (!TextUtils.isEmpty(msg)) {
            cardErrorText.setText(msg);
        } else {
            cardErrorText.setText(getErrorMessage(code));
        }
        // The manager's callback receives the raw server message, even when it is empty and a
        // fallback text is shown on screen.
        lastCallback = RealNameManager.getInstance().getCallback();
        if (lastCallback != null) {
            lastCallback.onFail(code, msg);
        }
        ToastUtil.getInstance().showToast("实名信息验证失败，请核对");
    }

    private void verifyRealName(String cardID, String name) {
        ((RealNamePresenter) mPresenter).verify(cardID, name);
    }

    /**
     * Notifies the own listener and then the link fragment's listener, records the success,
     * restores the button, and calls the fragment callback before the manager. The page closes
     * last.
     */
    private void onVerifySuccess(boolean result, boolean whiteList) {
        if (listener != null) {
            listener.onResult(result, whiteList);
        }
        linkListener = RealNameLinkFragment.getListener();
        if (linkListener != null) {
            linkListener.onResult(result, whiteList);
        }
        RealNameTracker.onVerifySuccess(whiteList);
        progressBar.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        if (getCallback() != null) {
            ((LGRealNameCallback) getCallback()).onSuccess();
        }
        RealNameManager.getInstance().notifySuccess(result, whiteList);
        close();
    }

    @Override
    public void onAuthResult(boolean result, boolean whiteList) {
        onVerifySuccess(result, whiteList);
        // 实名认证成功
        DataListener.report(whiteList);
    }

    @Override
    public void onAuthFail(int code, String errorMsg) {
        onVerifyFailed(code, errorMsg);
    }

    /**
     * Maps known result codes to fixed texts, with -1004 being the cancel code used by the close
     * button. Any other code falls back to a generic server-error text.
     */
    private static String getErrorMessage(int code) {
        switch (code) {
            case -1004:
                return "取消实名认证";
            case 4:
                return "参数错误";
            case 10002:
                return "自动登录token不合法";
            case 40000:
                return "不能对游客账号进行实名";
            case 40001:
                return "该账号已经完成实名认证";
            case 40002:
                return "身份证号不合法";
            case 40003:
                return "实名认证失败";
            case 41000:
                return "当天实名认证次数达到限制";
            default:
                return "服务器出错,请稍后重试";
        }
    }

    /**
     * Lets a subclass observe both the success and failure outcomes of verification.
     */
    protected interface RealNameListener {
        void onResult(boolean isSuccess, boolean whiteList);

        void onError(int errorCode, String msg);
    }

}
