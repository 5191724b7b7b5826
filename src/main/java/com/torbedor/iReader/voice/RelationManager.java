/*
 * Links a book with its related e-book or audio album and opens whichever counterpart applies.
 * queryRelation serves a relation from RelationDAO while it is fresh, and otherwise fetches it
 * from the server, stores it and hands valid results to a RelationListener. dispatchRelation then
 * combines the relation type with the caller's source to open either a local or online book or the
 * audio club player. fetchReadSecret and readBookWithKey form a separate two-step request chain
 * whose final response is run as a JavascriptAction command, as is the command returned by
 * openVoiceEbook.
 */
package com.torbedor.iReader.voice;

import android.app.Activity;
import android.content.Intent;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.EntranceNavigator;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.HttpJsonChannel;
import com.torbedor.iReader.idea.HttpJsonListener;
import com.torbedor.iReader.idea.HttpJsonResponse;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.voice.DAO.RelationDAO;
import com.torbedor.iReader.voice.entity.ReadSecretKey;
import com.torbedor.iReader.voice.entity.Relation;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class RelationManager {

    /**
     * Two hours in milliseconds (2 × 60 × 60 × 1000 = 7,200,000); RelationDAO.insert deletes rows
     * older than this.
     */
    public final static int EXPIRE_MILLIS = 2 * 60 * 60 * 1000;// 关联的书籍信息过期时间

    private static RelationManager sInstance = null;

    private RelationManager() {
    }

    public static RelationManager getInstance() {
        if (sInstance == null) {
            synchronized (RelationManager.class) {
                if (sInstance == null) {
                    sInstance = new RelationManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Starts a two-step chain: this request yields a ReadSecretKey, and only on success is
     * readBookWithKey called with it; a failure ends the chain with no feedback.
     */
    public void fetchReadSecret(final int bid) {
        String url = URL.appendURLParam(URL.URL_READ_SECRET + "&bid=" + bid);
        HttpJsonChannel<ReadSecretKey> httpChannel = new HttpJsonChannel<ReadSecretKey>() {
            @Override
            protected ReadSecretKey parseBody(String body) throws JSONException {
                JSONObject jsonObject = new JSONObject(body);
                ReadSecretKey secretKey = new ReadSecretKey();
                secretKey.btnText = jsonObject.optString("btnText");
                // encStr is required, because getString throws JSONException when it is absent,
                // while optString leaves btnText and type as empty strings.
                secretKey.encStr = jsonObject.getString("encStr");
                secretKey.type = jsonObject.optString("type");
                return secretKey;
            }
        };
        httpChannel.setOnHttpJsonEventListener(new HttpJsonListener<ReadSecretKey>() {
            @Override
            public void onSuccess(HttpJsonResponse<ReadSecretKey> response) {
                readBookWithKey(response.body);
            }

            @Override
            public void onFail(int errCode, String errMsg) {

            }
        });
        httpChannel.getUrlString(url);
    }

    private void readBookWithKey(ReadSecretKey key) {
        String url = URL.URL_READ_BOOK + "?dk=" + key.encStr;
        url = URL.appendURLParam(url);
        HttpJsonChannel<String> channel = new HttpJsonChannel<String>() {
            @Override
            protected String parseBody(String body) throws JSONException {
                // Keeps the raw body so that onSuccess can hand the whole response to
                // JavascriptAction as a command.
                return body;
            }
        };
        channel.setOnHttpJsonEventListener(new HttpJsonListener<String>() {
            @Override
            public void onSuccess(HttpJsonResponse<String> response) {
                JavascriptAction action = new JavascriptAction();
                action.do_command(response.body);
            }

            @Override
            public void onFail(int errCode, String errMsg) {

            }
        });
        channel.getUrlString(url);
    }

    /**
     * 听书播放器打开关联的电子书
     */
    private void openRelatedBook(Relation relation, int chapter) {

        // 依次读取关联的临时书籍/精准书籍的id文件
        BookItem relationTempBook = relation.relationBookId == 0 ? null : DBAdapter.getInstance()
                .queryBookID(relation.relationBookId);
        BookItem relationFineBook = relation.relationFineBookId == 0 ? null : DBAdapter
                .getInstance().queryBookID(relation.relationFineBookId);

        // 打开与听书关联的书籍，精准>临时
        String filePath = null;
        // The fine book wins over the temporary one, and a book whose mType is 26 is skipped as
        // though absent, so a fine book of type 26 paired with a temp book of another type opens
        // the temp file.
        if (relationFineBook != null && relationFineBook.mType != 26) {
            filePath = relationFineBook.mFile;
        } else if (relationTempBook != null && relationTempBook.mType != 26) {
            filePath = relationTempBook.mFile;
        }

        if (filePath != null) {
            // 本地已有匹配的TXT小说阅读, 下载就打开
            Activity activity = APP.getCurrActivity();
            if (activity != null) {
                Intent intent = new Intent(activity, Activity_BookBrowser_TXT.class);
                intent.putExtra("FilePath", filePath);
                // The target chapter is passed only for relations that isRelationByChapter
                // accepts; otherwise the reader opens without a chapter extra.
                if (relation.isRelationByChapter()) {
                    intent.putExtra("gotoChapter", chapter);
                }
                activity.startActivity(intent);
            }
        } else if (relation.relationFineBookId != 0) {
            // Without a usable local file, the fallback is the online detail page of the fine book
            // when its id is set, and otherwise a voice e-book request for relationBookId.
            EntranceNavigator.openBookOnlineDetail(URL.URL_BOOK_ONLINE_DETAIL + relation.relationFineBookId, "");
        } else {
            openVoiceEbook(relation.relationBookId);
        }
    }

    /**
     * Opens the audio player with relationBookId as the album and asks it to start playing;
     * nothing happens when no activity is current.
     */
    private void openClubPlayer(Relation relation, int from) {
        Activity curActivity = APP.getCurrActivity();
        if (curActivity != null) {
            Intent intent = new Intent(curActivity, ClubPlayerActivity.class);
            intent.putExtra("reqType", 26);
            intent.putExtra("albumId", relation.relationBookId);
            intent.putExtra("isPlay", true);
            curActivity.startActivityForResult(intent, 8452);
        }
    }

    public boolean dispatchRelation(Relation relation, int source, int chapter) {
        boolean handle = false;
        if (relation != null && relation.isValid()) {
            // XOR of the stored relation type and the caller's source chooses the action: type 1
            // with source 3 gives 2 and opens the club player, type 2 with source 3 gives 1 and
            // opens the reader, and any other result leaves handle false.
            switch (relation.relationType ^ source) {
                case RELATION_TYPE_READ:
                    openRelatedBook(relation, chapter);
                    handle = true;
                    break;
                case RELATION_TYPE_TING:
                    openClubPlayer(relation, chapter);
                    handle = true;
                    break;
            }
        }
        return handle;
    }

    /**
     * Used both as relation types stored in Relation.relationType and as source codes;
     * getRelationSource names only the first two.
     */
    public final static int RELATION_TYPE_READ = 1;
    public final static int RELATION_TYPE_TING = 2;
    public final static int RELATION_TYPE_3 = 3;
    public final static int RELATION_TYPE_4 = 4;
    public final static int RELATION_TYPE_5 = 5;
    public final static int RELATION_TYPE_6 = 6;

    private String getRelationSource(int relationType) {

        String source = null;
        // Only types 1 and 2 have names; any other value returns null, which the string
        // concatenation in queryRelation writes into the from parameter as "null".
        switch (relationType) {
            case RELATION_TYPE_READ:
                source = "read";
                break;
            case RELATION_TYPE_TING:
                source = "ting";
                break;
        }
        return source;
    }

    public void openVoiceEbook(int bid) {

        String url = URL.appendURLParam(URL.URL_VOICE_READ_EBK3 + "&bid=" + bid);
        final HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {

            @Override
            public void onHttpEvent(AbsHttpChannel ch, int eventId, Object param) {
                switch (eventId) {
                    case HttpEvent.EVENT_ON_RESPONSE:
                        APP.hideProgressDialog();
                        try {
                            JSONObject jo = new JSONObject((String) param);
                            int status = jo.getInt("status");
                            jo.optString("msg");
                            String command = jo.getString("command");
                            // Only status 0 runs the returned command; other statuses, and parse
                            // failures such as a missing command field, just dismiss the dialog.
                            if (status == 0) {
                                JavascriptAction action = new JavascriptAction();
                                action.do_command(command);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case HttpEvent.EVENT_ON_ERROR:
                        APP.hideProgressDialog();
                        // Unlike the JSON request chains, a network error here is reported to the
                        // user with a toast.
                        APP.showToast(R.string.reminder_update_fail);
                        break;
                }
            }
        });

        // The dialog is shown before the request starts, and cancelling it cancels the channel;
        // both the response and the error branches hide it again.
        APP.showProgressDialog(APP.getString(R.string.opening_tip), new APP.ProgressCancelListener() {
            @Override
            public void onCancel(Object p) {
                channel.cancel();
            }
        }, null);
        channel.getUrlString(url);
    }

    /**
     * Receives a relation from queryRelation only after isValid has accepted it, whether it came
     * from the database or the network.
     */
    public interface RelationListener {
        void onRelation(Relation relation);
    }

    public void queryRelation(final int bookid, final int relationType, final int source, final RelationListener listener) {

        Relation dbRelation = RelationDAO.getInstance().query(bookid, relationType);
        if (dbRelation == null || dbRelation.isExpired()) {

            String url = URL.appendURLParam(URL.URL_RELATION + "&bid=" + bookid + "&from=" + getRelationSource(source));
            // Captures the old row so that the parsed relation reuses its _id; without a stored
            // row the id becomes -1.
            final Relation relation = dbRelation;
            HttpJsonChannel<Relation> httpJsonChannel = new HttpJsonChannel<Relation>() {
                @Override
                protected Relation parseBody(String body) throws JSONException {
                    JSONObject jsonObject = new JSONObject(body);
                    Relation relation0 = new Relation();
                    relation0.id = relation != null ? relation.id : -1;
                    relation0.time = System.currentTimeMillis();
                    relation0.bookId = bookid;
                    // Missing fields default to 0, which openRelatedBook treats as no related
                    // book; the server's relationType goes into relationBookType, while the
                    // entity's relationType stays the requested one.
                    relation0.relationBookId = jsonObject.optInt("relationPzBookId", 0);
                    relation0.relationFineBookId = jsonObject.optInt("relationJzBookId", 0);
                    relation0.relationBookType = jsonObject.optInt("relationType", 0);
                    relation0.relationType = relationType;
                    return relation0;
                }
            };

            httpJsonChannel.setOnHttpJsonEventListener(new HttpJsonListener<Relation>() {
                @Override
                public void onSuccess(HttpJsonResponse<Relation> response) {
                    if (response.body == null) return;
                    // Deleting by book id and relation type before inserting keeps one row per
                    // pair. The relation is stored even when isValid rejects it, so an invalid
                    // answer is cached too and the listener is not called.
                    RelationDAO.getInstance().delete(response.body);
                    RelationDAO.getInstance().insert(response.body);
                    if (listener != null && response.body.isValid()) {
                        listener.onRelation(response.body);
                    }
                }

                @Override
                public void onFail(int errCode, String errMsg) {

                }
            });
            httpJsonChannel.getUrlString(url);
        } else {
            // A fresh but invalid stored relation neither calls the listener nor triggers a new
            // fetch until it expires.
            if (listener != null && dbRelation.isValid()) {
                listener.onRelation(dbRelation);
            }
        }
    }
}
