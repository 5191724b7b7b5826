package com.torbedor.iReader.cloud3;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.CloudListener;
import com.torbedor.iReader.cloud3.vo.RestoreRsp;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookMark;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's book notes on the cloud: load a book's notes, delete some of them.
 */
public class CloudManager {
    private static final CloudManager sInstance = new CloudManager();

    public static CloudManager getInstance() {
        return sInstance;
    }

    /** Loads the notes of the book with this key; the listener gets a list holding one RestoreRsp. */
    public BookEndLoader loadNoteBook(String bookUuid, CloudListener listener) {
        BookEndLoader loader = new BookEndLoader(new BookEndLoader.Parser() {
            @Override
            public Object parse(JSONObject body) throws Exception {
                RestoreRsp rsp = new RestoreRsp();
                rsp.bookName = body.optString(CloudUtil.NAME_KEY);
                rsp.bookType = body.optInt(CloudUtil.BOOK_TYPE_KEY);
                rsp.lastUpdateTime = body.optLong(CloudUtil.UPDATE_TIME_KEY);
                rsp.readPercent = body.optString(CloudUtil.READ_PERCENT_KEY);
                rsp.readPosition = body.optString(CloudUtil.READ_POSITION_KEY);
                rsp.marks = new ArrayList<>();
                JSONArray marks = body.optJSONArray(CloudUtil.BOOK_MARKS_KEY);
                for (int i = 0; marks != null && i < marks.length(); i++) {
                    BookMark mark = new BookMark();
                    mark.mPositon = marks.getJSONObject(i).optString(CloudUtil.MARK_POSITION_KEY);
                    rsp.marks.add(mark);
                }
                rsp.highLights = new ArrayList<>();
                JSONArray notes = body.optJSONArray(CloudUtil.BOOK_NOTES_KEY);
                for (int i = 0; notes != null && i < notes.length(); i++) {
                    JSONObject o = notes.getJSONObject(i);
                    LocalIdeaBean note;
                    // type 3 is an idea, deleted as one (BookNoteListPresenter); else a highlight
                    if (o.optInt(CloudUtil.NOTES_TYPE_KEY) == 3) {
                        PercentIdeaBean idea = new PercentIdeaBean();
                        idea.summary = o.optString(CloudUtil.SUMMARY_KEY);
                        idea.positionS = o.optString(CloudUtil.POSITION_START_KEY);
                        idea.positionE = o.optString(CloudUtil.POSITION_END_KEY);
                        note = idea;
                    } else {
                        BookHighLight light = new BookHighLight();
                        light.summary = o.optString(CloudUtil.SUMMARY_KEY);
                        light.positionS = o.optString(CloudUtil.POSITION_START_KEY);
                        light.positionE = o.optString(CloudUtil.POSITION_END_KEY);
                        note = light;
                    }
                    note.unique = o.optString(CloudUtil.UNIQUE_CHECK_KEY);
                    note.remark = o.optString(CloudUtil.REMARK_KEY);
                    note.style = o.optLong(CloudUtil.MARK_TIME_KEY);
                    rsp.highLights.add(note);
                }
                Collections.sort(rsp.highLights, CloudUtil.getIdeaStyleComparator());
                return rsp;
            }
        }, listener);
        loader.getChannel().getUrlString(URL.appendURLParam(URL.URL_CLOUD_NOTES + "?bookUuid=" + bookUuid));
        return loader;
    }

    /** Deletes the notes (their unique keys) of one type (2 highlights, 3 ideas) of a book. */
    public BookEndLoader deleteNotes(int type, String bookUuid, ArrayList uniques, CloudListener listener) {
        BookEndLoader loader = new BookEndLoader(new BookEndLoader.Parser() {
            @Override
            public Object parse(JSONObject body) {
                return body.optInt("removed");
            }
        }, listener);
        StringBuilder ids = new StringBuilder();
        for (Object unique : uniques) {
            ids.append(ids.length() > 0 ? "," : "").append(unique);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("bookUuid", bookUuid);
        params.put(CloudUtil.NOTES_TYPE_KEY, String.valueOf(type));
        params.put(CloudUtil.UNIQUE_CHECKS_KEY, ids.toString());
        loader.getChannel().request(URL.appendURLParam(URL.URL_CLOUD_DELETE_NOTES), params);
        return loader;
    }
}
