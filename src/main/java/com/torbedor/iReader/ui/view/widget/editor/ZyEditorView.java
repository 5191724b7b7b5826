package com.torbedor.iReader.ui.view.widget.editor;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.ImgInsertInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotSpan;
import com.torbedor.iReader.ui.view.widget.editor.emot.ZyEditorEmotPageView;
import com.torbedor.net.BaseHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import fendevia.html.RichTextParser;
import fendevia.span.CloseableSpan;
import fendevia.span.EditorImageSpan;
import fendevia.submit.SubmitState;

/**
 * The comment editor: the text, the emoji panel (one page per pack; a tap puts the emoji into the
 * text, a locked paid pack only tells its price) and the submit button, which sends the comment
 * on the target (book, chapter, paragraph or percent key) to the server. Inserted images stand in
 * the text as spans, as do the emojis of image packs; on submit the images are uploaded and the
 * text is sent as rich text, each image as a {@code <zyimg>} tag numbering the sent "pics", each
 * image emoji as a {@code <zyemot>} tag.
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
        mEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                int x = (int) event.getX() - mEditText.getTotalPaddingLeft() + mEditText.getScrollX();
                int y = (int) event.getY() - mEditText.getTotalPaddingTop() + mEditText.getScrollY();
                Editable text = mEditText.getText();
                for (CloseableSpan span : text.getSpans(0, text.length(), CloseableSpan.class)) {
                    if (span.onCloseClick(x, y)) {
                        return true;
                    }
                }
                return false;
            }
        });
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
                    if (eventType == HttpEvent.EVENT_ON_RESPONSE) {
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
        int where = Math.max(0, mEditText.getSelectionStart());
        if (pack.type == 0) {
            mEditText.getText().insert(where, emot.sticker_str);
        } else {
            mEditText.getText().insert(where, emot.name);
            mEditText.getText().setSpan(new EmotSpan(emot.name), where, where + emot.name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        SubmitState.getInstance().setDirty(false);
    }

    /** Puts a picked image (a local file) into the text at the cursor; its close icon takes it out. */
    public void insertImage(String path) {
        Editable text = mEditText.getText();
        int where = Math.max(0, mEditText.getSelectionStart());
        String tag = RichTextParser.PIC_PREFIX + (text.getSpans(0, text.length(), EditorImageSpan.class).length + 1)
                + RichTextParser.CLOSE_TAG;
        EditorImageSpan span = new EditorImageSpan(path, null);
        span.setListener(new CloseableSpan.Listener() {
            @Override
            public void onClose(CloseableSpan span) {
                Editable text = mEditText.getText();
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                text.removeSpan(span);
                if (start >= 0) {
                    text.delete(start, end);
                }
                ((EditorImageSpan) span).delete();
            }

            @Override
            public void onChanged(CloseableSpan span) {
                mEditText.invalidate();
            }
        });
        text.insert(where, tag);
        text.setSpan(span, where, where + tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** Uploads the images not yet uploaded, then sends the comment; the result is toasted. */
    public void submit() {
        Editable text = mEditText.getText();
        if (text.toString().trim().isEmpty()) {
            return;
        }
        final EditorImageSpan[] images = text.getSpans(0, text.length(), EditorImageSpan.class);
        final Editable sorted = text;
        Arrays.sort(images, new Comparator<EditorImageSpan>() {
            @Override
            public int compare(EditorImageSpan a, EditorImageSpan b) {
                return sorted.getSpanStart(a) - sorted.getSpanStart(b);
            }
        });
        SubmitState.getInstance().setSubmitted(true);
        upload(images, 0);
    }

    private void upload(final EditorImageSpan[] images, final int index) {
        if (index == images.length) {
            send(images);
            return;
        }
        final ImgInsertInfo info = images[index].getInfo();
        if (info.isUploaded()) {
            upload(images, index + 1);
            return;
        }
        byte[] data = FILE.readToByte(info.mLocalPath);
        if (data == null) {
            SubmitState.getInstance().setSubmitted(false);
            APP.showToast(R.string.editor_zyimgspan_path_error);
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(BaseHttpChannel c, int eventType, Object param) {
                try {
                    if (eventType == HttpEvent.EVENT_ON_RESPONSE) {
                        info.showImgurl = new JSONObject((String) param).getJSONObject("body").getString("url");
                    }
                } catch (Exception e) {
                }
                if (info.isUploaded()) {
                    upload(images, index + 1);
                } else {
                    SubmitState.getInstance().setSubmitted(false);
                    APP.showToast(R.string.tip_net_error);
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_EDITOR_IMG_UPLOAD), data);
    }

    /**
     * The text as rich text: each image a numbered tag, its url in pics; each image emoji a tag
     * with its name; other text escaped.
     */
    private void send(EditorImageSpan[] images) {
        final Editable text = mEditText.getText();
        List<Object> marks = new ArrayList<Object>(Arrays.asList(images));
        marks.addAll(Arrays.asList(text.getSpans(0, text.length(), EmotSpan.class)));
        Collections.sort(marks, new Comparator<Object>() {
            @Override
            public int compare(Object a, Object b) {
                return text.getSpanStart(a) - text.getSpanStart(b);
            }
        });
        StringBuilder html = new StringBuilder();
        JSONArray pics = new JSONArray();
        int pos = 0;
        try {
            for (Object mark : marks) {
                html.append(TextUtils.htmlEncode(text.subSequence(pos, text.getSpanStart(mark)).toString()));
                if (mark instanceof EmotSpan) {
                    html.append("<zyemot>").append(TextUtils.htmlEncode(((EmotSpan) mark).getName())).append("</zyemot>");
                } else {
                    ImgInsertInfo info = ((EditorImageSpan) mark).getInfo();
                    pics.put(new JSONObject().put("url", info.showImgurl).put("width", info.width).put("height", info.height));
                    html.append("<zyimg>").append(RichTextParser.PIC_PREFIX).append(pics.length())
                            .append(RichTextParser.CLOSE_TAG).append("</zyimg>");
                }
                pos = text.getSpanEnd(mark);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SubmitState.getInstance().setSubmitted(false);
            APP.showToast(R.string.tip_net_error);
            return;
        }
        html.append(TextUtils.htmlEncode(text.subSequence(pos, text.length()).toString()));
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(BaseHttpChannel c, int eventType, Object param) {
                SubmitState.getInstance().setSubmitted(false);
                boolean ok = false;
                try {
                    ok = eventType == HttpEvent.EVENT_ON_RESPONSE && new JSONObject((String) param).optInt("code", -1) == 0;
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
        params.put("content", html.toString().trim());
        if (pics.length() > 0) {
            params.put("pics", pics.toString());
        }
        channel.request(URL.appendURLParam(URL.URL_IDEA_SUBMIT), params);
    }
}
