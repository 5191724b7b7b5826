package com.torbedor.iReader.ui.view.widget.editor;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.ZyEditorEmotPageView;
import com.torbedor.net.BaseHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import fendevia.submit.SubmitState;

/**
 * The comment editor: the text, the emoji panel (one page per pack; a tap puts the emoji into the
 * text, a locked paid pack only tells its price) and the submit button, which sends the comment
 * on the target (book, chapter, paragraph or percent key) to the server.
 */
public class ZyEditorView extends LinearLayout {
    private final EditText mEditText;
    private final LinearLayout mPanel;
    private final TextView mSubmitView;
    private int mBookId;
    private int mChapterId;
    private double mGroupId;
    private boolean mIsPercent;

    public ZyEditorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mEditText = new EditText(context);
        mEditText.setMinLines(3);
        mEditText.setGravity(Gravity.TOP);
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mSubmitView = new TextView(context);
        mSubmitView.setText(R.string.editor_submit);
        mSubmitView.setGravity(Gravity.CENTER);
        mSubmitView.setTextColor(APP.getResources().getColor(R.color.common_selected_red_color));
        mSubmitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        addView(mSubmitView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mPanel = new LinearLayout(context);
        mPanel.setOrientation(VERTICAL);
        addView(mPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** What the comment is on: a paragraph id, or a percent key (the fraction times 100). */
    public void setTarget(int bookId, int chapterId, double groupId, boolean isPercent) {
        mBookId = bookId;
        mChapterId = chapterId;
        mGroupId = groupId;
        mIsPercent = isPercent;
    }

    public EditText getEditText() {
        return mEditText;
    }

    /** Shows the stored packs, then the server's (stored for next time). */
    public void loadEmotPacks() {
        showPacks(ZyEditorHelper.loadPacks());
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(BaseHttpChannel c, int eventType, Object param) {
                try {
                    if (eventType == 5) {
                        String list = new JSONObject((String) param).getJSONObject("body").getJSONArray("list").toString();
                        ZyEditorHelper.savePacks(JSON.parseArray(list, EmotPackInfo.class));
                        showPacks(ZyEditorHelper.loadPacks());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_EDITOR_EMOT_PACKS));
    }

    private void showPacks(List<EmotPackInfo> packs) {
        mPanel.removeAllViews();
        for (EmotPackInfo pack : packs) {
            if (pack.sticker_info == null || pack.sticker_info.isEmpty()) {
                continue;
            }
            TextView title = new TextView(getContext());
            title.setText(pack.name);
            mPanel.addView(title);
            ZyEditorEmotPageView page = new ZyEditorEmotPageView(getContext(), pack, 0, pack.sticker_info.size());
            page.addEmotLines();
            mPanel.addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** A tap on an emoji of the panel. */
    public void clickEmot(EmotPackInfo pack, EmotInfo emot) {
        if (ZyEditorHelper.isNeedBuy(pack)) {
            APP.showToast(TextUtils.isEmpty(pack.desc1) ? APP.getString(R.string.editor_emot_locked) : pack.desc1);
            return;
        }
        String text = pack.type == 0 ? emot.sticker_str : "[" + emot.name + "]";
        mEditText.getText().insert(Math.max(0, mEditText.getSelectionStart()), text);
        SubmitState.getInstance().setDirty(false);
    }

    /** Sends the comment; the result is toasted. */
    public void submit() {
        final String content = mEditText.getText().toString().trim();
        if (content.isEmpty()) {
            return;
        }
        SubmitState.getInstance().setSubmitted(true);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(BaseHttpChannel c, int eventType, Object param) {
                SubmitState.getInstance().setSubmitted(false);
                boolean ok = false;
                try {
                    ok = eventType == 5 && new JSONObject((String) param).optInt("code", -1) == 0;
                } catch (Exception e) {
                }
                if (ok) {
                    mEditText.setText("");
                    SubmitState.getInstance().showSubmitResult();
                } else {
                    APP.showToast(R.string.tip_net_error);
                }
            }
        });
        HashMap<String, String> params = new HashMap<>();
        params.put("bookId", String.valueOf(mBookId));
        params.put("chapterId", String.valueOf(mChapterId));
        params.put("group", String.valueOf(mGroupId));
        params.put("percent", String.valueOf(mIsPercent));
        params.put("content", content);
        channel.request(URL.appendURLParam(URL.URL_IDEA_SUBMIT), params);
    }
}
