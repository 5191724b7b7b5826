/*
 * Collects a fixed-length code through one hidden EditText and mirrors it onto a row of CodeView
 * boxes. setConfig must be called first: it stores the length, builds the EditText and then builds
 * the boxes, which read the EditText's current text once they are built. Every text change flows
 * through the TextWatcher into updateCodeViews, which fills boxes up to the text length, focuses
 * the next box and clears the rest, then fires onTextFinish once the length is reached. Separate
 * listener fields report the start of input, the keyboard's Done action and when the keyboard is
 * about to show, and each stays silent while null.
 */
package com.ss.union.game.sdk.common.ui.verifyCode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.union.game.sdk.common.util.InputMethodUtil;
import com.ss.union.game.sdk.common.util.ResourceUtil;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.lang.reflect.Field;

/**
 * 将传入的验证码数字显示到边框的控件
 */
public class VerifyCodeEditText extends RelativeLayout {
    /**
     * Holds the real text; its length decides which box is filled, focused or cleared.
     */
    private EditText inputEditText; // 负责实现键盘输入的编辑框
    /**
     * Null until setConfig runs initCodeViews.
     */
    private CodeView[] codeViews; // 分割出来的数字验证码展示View
    private LinearLayout codeContainer;
    /**
     * Only a default: setConfig overwrites it before anything is built, and both the length filter
     * and the box count use it.
     */
    private int codeLength = 4;
    private Context context;
    private OnTextFinishListener textFinishListener; // 检测到输入满足验证码长度回调
    private OnTextEditorStartListener textEditorStartListener; // 检测到可以开始输入回调
    private OnInputCompleteListener inputCompleteListener; // 手机自带软键盘点击完成回调
    private OnKeyboardWillShowListener keyboardWillShowListener; // 键盘即将显示回调

    /**
     * 用于集中配置验证码输入控件及其CodeView的样式
     */
    public static class VerifyCodeConfig {
        private boolean cursorVisible = true; // 是否显示光标
        private int cursorColor = Color.rgb(51, 119, 255); // 光标的颜色
        private boolean cursorFlicker; // 光标是否闪烁
        private int textSize = 17;
        private int backgroundColor = Color.rgb(237, 237, 240); // CodeView的背景颜色
        private int textColor = Color.rgb(20, 31, 51);
        private int activeColor = Color.rgb(51, 119, 255); // CodeView输入状态的颜色
        private int errorColor = Color.rgb(255, 91, 76); // CodeView异常状态的颜色
        /**
         * Given in dp and converted to px in initCodeViews; the default of zero places the boxes
         * edge to edge.
         */
        private int dividerWidth; // CodeView之间间距
        private int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        /**
         * Copied into the widget's codeLength by setConfig.
         */
        private int codeLength = 4;
        /**
         * Applied both as the edit text's background and behind the row of boxes.
         */
        private int containerColor = Color.TRANSPARENT;


        public VerifyCodeConfig setCodeLength(int codeLength) {
            this.codeLength = codeLength;
            return this;
        }

        public VerifyCodeConfig setContainerColor(int containerColor) {
            this.containerColor = containerColor;
            return this;
        }

        public VerifyCodeConfig setCursorColor(int cursorColor) {
            this.cursorColor = cursorColor;
            return this;
        }

        public VerifyCodeConfig setErrorColor(int errorColor) {
            this.errorColor = errorColor;
            return this;
        }

        public VerifyCodeConfig setInputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public VerifyCodeConfig setCursorFlicker(boolean cursorFlicker) {
            this.cursorFlicker = cursorFlicker;
            return this;
        }

        public VerifyCodeConfig setActiveColor(int activeColor) {
            this.activeColor = activeColor;
            return this;
        }

        /**
         * Sets the color passed into each box's CodeViewStyle as its background color.
         */
        public VerifyCodeConfig setBackgroundColor2(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public VerifyCodeConfig setDividerWidth(int dividerWidth) {
            this.dividerWidth = dividerWidth;
            return this;
        }

        public VerifyCodeConfig setCursorVisible(boolean cursorVisible) {
            this.cursorVisible = cursorVisible;
            return this;
        }

        public VerifyCodeConfig setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public VerifyCodeConfig setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

    }

    public VerifyCodeEditText(Context context) {
        this(context, null);
    }

    public VerifyCodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Kept so that setConfig can build child views later.
        this.context = context;

    }

    public VerifyCodeEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * 从dp转换为px的工具方法
     */
    private static int dpToPx(Context context, float dpValue) {
        // Rounds half up: a divider width of 8 dp at density 2 gives 16.5, which truncates to 16
        // px.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (dpValue * displayMetrics.density + 0.5f);
    }

    /**
     * 更新光标到下一个
     */
    private void updateCursor() {

        // The index is clamped to the last box: with codeLength 4, a length of 2 shows the cursor
        // in box 2, while a length of 4 shows it in box 3.
        int currentLen = inputEditText.getText().length();
        if (currentLen >= codeLength) {
            codeViews[codeLength - 1].showCursor();
        } else {
            codeViews[currentLen].showCursor();
        }
    }

    /**
     * 初始化无形状的EditText来接受焦点
     */
    private void initEditText(int backgroundColor, int inputType) {

        inputEditText = new EditText(context);
        inputEditText.setId(ResourceUtil.getViewId("lg_input_verify_code_edit_text"));
        try {
            // Sets TextView's private cursor drawable field through reflection. If the field is
            // absent or inaccessible, the exception is only printed and the platform cursor
            // drawable stays in place.
            Field cursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            cursorDrawableRes.setAccessible(true);
            cursorDrawableRes.set(inputEditText, ResourceUtil.getDrawableId("lg_verify_code_cursor_bg"));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // The hidden cursor and zero text size let the field take focus and input without its own
        // text showing.
        inputEditText.setCursorVisible(false);
        inputEditText.setBackgroundColor(backgroundColor);
        inputEditText.setTextSize(0);
        inputEditText.setInputType(inputType);
        // Caps the text at codeLength characters, keeping it no longer than the boxes array that
        // updateCodeViews indexes into.
        inputEditText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(codeLength)
        });
        inputEditText.setImeOptions(1 << 25);

        inputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                Editable editText = inputEditText.getText();
                // Pins the caret to the end of the text before each change. onStart fires whenever
                // a change begins while the text is empty, for example when the first digit is
                // typed.
                Selection.setSelection(editText, editText.length());
                if (editText.length() == 0 && textEditorStartListener != null) {
                    textEditorStartListener.onStart();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The boxes are redrawn on every change. The finish callback fires each time the
                // length equals codeLength exactly, for example on typing the 4th digit of a
                // 4-digit code, and again if a digit is deleted and retyped.
                updateCodeViews(s);
                if (s.length() == codeLength && textFinishListener != null) {
                    textFinishListener.onTextFinish(s.toString().trim());
                }
            }
        });

        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The Done action is consumed only when a listener is set; otherwise false is
                // returned so the editor's default handling runs. The text passed on is not
                // trimmed.
                if (actionId == EditorInfo.IME_ACTION_DONE && inputCompleteListener != null) {
                    inputCompleteListener.onInputComplete(v.getText().toString());
                    return true;
                }
                return false;
            }
        });
        LayoutParams parmas = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        parmas.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, LayoutParams.MATCH_PARENT);
        // Added before the box row, so the container that initCodeViews adds is drawn on top of
        // it.
        addView(inputEditText, parmas);

        inputEditText.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                // A long press reveals the edit text's cursor; returning false lets normal
                // long-press handling continue.
                inputEditText.setCursorVisible(true);
                return false;
            }
        });

        inputEditText.setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                // Each tap reports that the keyboard may show, and hides again any cursor that a
                // long press revealed.
                if (keyboardWillShowListener != null) {
                    keyboardWillShowListener.onKeyboardWillShow();
                }
                inputEditText.setCursorVisible(false);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Only gaining focus notifies the listener; losing focus is ignored.
                if (keyboardWillShowListener != null && hasFocus) {
                    keyboardWillShowListener.onKeyboardWillShow();
                }
            }
        });
    }

    /**
     * 创建分段代表输入完整验证码的CodeView视图用来显示和控制对象
     */
    private void initCodeViews(VerifyCodeConfig config) {

        codeContainer = new LinearLayout(context);
        codeContainer.setBackgroundColor(config.containerColor);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        codeContainer.setLayoutParams(params);
        codeContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(codeContainer);

        // One box for each code character.
        codeViews = new CodeView[codeLength];

        // All boxes share this single style instance, so they look identical.
        CodeView.CodeViewStyle style = new CodeView.CodeViewStyle()
                .setCursorColor(config.cursorColor)
                .setFlicker(config.cursorFlicker)
                .setActiveColor(config.activeColor)
                .setBackgroundColor(config.backgroundColor)
                .setCursorVisible(config.cursorVisible)
                .setTextSize(config.textSize)
                .setTextColor(config.textColor)
                .setInputType(config.inputType)
                .setErrorColor(config.errorColor);

        // Zero width with weight 1 splits the width left after the dividers equally among the
        // boxes; the same params object is reused for every box.
        LinearLayout.LayoutParams codeViewParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        codeViewParams.weight = 1;
        codeViewParams.gravity = Gravity.CENTER;

        // 间距的LayoutParams
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(dpToPx(context, config.dividerWidth), ViewGroup.LayoutParams.MATCH_PARENT);

        // A divider follows every box except the last, so codeLength 4 yields 4 boxes and 3
        // dividers, 7 children in all.
        for (int i = 0; i < codeViews.length; i++) {

            codeViews[i] = new CodeView(context);
            codeViews[i].setStyle(style);

            codeContainer.addView(codeViews[i], codeViewParams);

            if (i < codeViews.length - 1) {
                View dividerView = new View(context);
                dividerView.setBackgroundColor(Color.TRANSPARENT);
                codeContainer.addView(dividerView, dividerParams);
            }
        }

        // Syncs the new boxes with the text the edit text already holds; while it is empty, only
        // the first box is focused.
        updateCodeViews(inputEditText.getText());
    }

    /**
     * 清空验证码输入框数据，设置状态为默认
     */
    public void clearCode() {
        // Setting empty text also runs the TextWatcher, which calls updateCodeViews; the loop then
        // resets every box and focuses the first.
        inputEditText.setText("");

        for (int i = 0; i < codeLength; i++) {
            codeViews[i].clearInput();
            if (i == 0) {
                codeViews[i].setFocusedState();// 第一个默认获取焦点
            }
        }
    }

    /**
     * 根据输入的状态更新CodeView
     */
    public void updateCodeViews(Editable text) {
        // 当内容大于0时输入已经开始
        if (text.length() > 0) {
            // For example, with codeLength 4 and text "12", boxes 0 and 1 show 1 and 2, box 2 is
            // focused and box 3 is cleared. When the length equals codeLength no box is focused,
            // and characters past codeLength are never shown.
            int len = text.length();
            for (int i = 0; i < codeLength; i++) {
                if (i < len) {
                    char c = text.charAt(i);
                    codeViews[i].setText(String.valueOf(c));
                } else if (i == len) {
                    codeViews[i].setFocusedState();
                } else {
                    codeViews[i].clearInput();
                }
            }
        } else {
            // 输入空
            for (int i = 0; i < codeLength; i++) {
                // Empty text resets every box and focuses only the first.
                codeViews[i].clearInput();
                if (i == 0) {
                    codeViews[i].setFocusedState();// 第一个默认获取焦点
                }
            }
        }
    }

    /**
     * 移除输入完成后的回调
     */
    public void removeOnInputCompleteListener() {
        // After this the Done action is no longer consumed and falls through to default handling.
        inputCompleteListener = null;
    }

    /**
     * 根据配置对象设置验证码输入控件
     */
    public void setConfig(VerifyCodeConfig config) {
        this.codeLength = config.codeLength;
        initEditText(config.containerColor, config.inputType);
        initCodeViews(config);
    }

    /**
     * 使输入框获取焦点，键盘未打开时延迟弹出键盘
     */
    public void requestInputFocus() {
        // Does nothing until setConfig has created the edit text.
        if (inputEditText == null) {
            return;
        }
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        inputEditText.requestFocus();
        // Casts the context to Activity, so this throws ClassCastException when the view was built
        // with any other kind of context.
        boolean isOpened = InputMethodUtil.isSoftInputShown((Activity) getContext());// 判断键盘是否打开
        if (!isOpened) {
            // The keyboard is requested 500 ms later, and only when it is not already shown.
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    InputMethodUtil.showSoftInput(getContext());
                }
            }, 500);
        }
    }

    /**
     * 显示异常状态下的背景
     */
    public void showError() {
        if (codeViews == null) {
            return;
        }
        // Each pass puts one box into the error state, which hides its cursor, then re-shows the
        // cursor at the current length. The result is every box on the error background with the
        // cursor only in box min(length, codeLength - 1), if the style allows a cursor.
        for (CodeView view : codeViews) {
            view.setErrorState();
            updateCursor(); // 更新光标位置
        }
    }

    /**
     * 获取验证码输入框当前输入文本
     *
     * @return 输入框当前输入文本 String
     */
    public String getVerifyCodeText() {
        // The text is trimmed, unlike the text given to the Done callback, and is empty before
        // setConfig.
        return inputEditText != null ? inputEditText.getText().toString().trim() : "";
    }

    /**
     * 输入完成后回调接口
     */
    public interface OnInputCompleteListener {
        /**
         * Receives the untrimmed text when the keyboard's Done action fires.
         */
        void onInputComplete(String input);
    }

    /**
     * 键盘即将显示回调接口
     */
    public interface OnKeyboardWillShowListener {
        /**
         * Called on each tap of the edit text and each time it gains focus.
         */
        void onKeyboardWillShow();
    }

    /**
     * 输入开始回调接口
     */
    public interface OnTextEditorStartListener {
        /**
         * Called when a text change begins while the text is empty.
         */
        void onStart();
    }

    /**
     * 输入完成回调接口
     */
    public interface OnTextFinishListener {
        /**
         * Receives the trimmed text once its length reaches codeLength.
         */
        void onTextFinish(String input);
    }

    @Override
    public void setOnCreateContextMenuListener(OnCreateContextMenuListener l) {
        super.setOnCreateContextMenuListener(l);
    }

    /**
     * Passing null stops the Done action from being consumed, the same as
     * removeOnInputCompleteListener.
     */
    public void setOnInputCompleteListener(OnInputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    public void setOnKeyboardWillShowListener(OnKeyboardWillShowListener keyboardWillShowListener) {
        this.keyboardWillShowListener = keyboardWillShowListener;
    }

    public void setOnTextEditorStartListener(OnTextEditorStartListener textEditorStartListener) {
        this.textEditorStartListener = textEditorStartListener;
    }

    public void setOnTextFinishListener(OnTextFinishListener textFinishListener) {
        this.textFinishListener = textFinishListener;
    }
}
