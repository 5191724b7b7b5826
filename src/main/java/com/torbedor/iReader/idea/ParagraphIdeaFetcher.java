/*
 * Answers idea counts and idea lists for single paragraphs, where the group id is a paragraph id.
 * Counts add the user's private notes from the ParagraphIdeaGroup given to setParagraphGroup to
 * the server counts. Lists come from the ServerIdeaDAO cache, or from paged requests that loadList
 * makes through a ParagraphListChannel. loadList keeps one request in flight, merges the user's
 * public notes the server has not listed yet, rewrites the cached rows for the paragraph, and
 * gathers pages in mList until the last page, which it then stores in mNumBean. Several lookups
 * read mParagraphGroup without a null check, so it needs to be set before counts are asked for.
 */
package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.bean.IdeaItem;
import com.torbedor.iReader.idea.bean.IdeaListBean;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.ParagraphIdeaEntry;
import com.torbedor.iReader.idea.bean.ParagraphIdeaGroup;
import com.torbedor.iReader.idea.db.IdeaDbManager;
import com.torbedor.iReader.idea.db.ServerIdeaDAO;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class ParagraphIdeaFetcher extends IdeaFetcher<BookHighLight>
{
    private ParagraphListChannel mListChannel;
    /**
     * Ideas gathered over the pages of the current paragraph list. Page 1 replaces it and later
     * pages append to it.
     */
    private ArrayList<IdeaItem> mList;
    /**
     * Local highlights grouped by chapter and paragraph, set through setParagraphGroup.
     */
    private ParagraphIdeaGroup mParagraphGroup;

    public ParagraphIdeaFetcher(BookItem item, TreeSet<String> ideaUpdateSet)
    {
        super(item, ideaUpdateSet);
        // Paragraph ideas are keyed by paragraph id, so the percent flag inherited from
        // IdeaFetcher is switched off. The flag is also passed to ServerIdeaDAO.delete.
        mIsPercent = false;
    }

    /**
     * True only when the local group has an entry for this chapter and paragraph that contains the
     * highlight. False when no group has been set.
     */
    private boolean isMinHightLight(int chapterId, Double groupId,
            BookHighLight hightLight)
    {
        ParagraphIdeaEntry entry = null;
        if (mParagraphGroup != null)
            entry = mParagraphGroup.getEntry(chapterId, groupId);
        if (entry != null && entry.contains(hightLight))
        {
            return true;
        }
        return false;
    }

    /**
     * Cancels the list request in flight, if any, and forgets it. loadList calls this first, so a
     * newer page request replaces an older one.
     */
    public void cancelLoadList()
    {
        if (mListChannel != null)
        {
            mListChannel.cancel();
            mListChannel = null;
        }
    }

    @Override
    public void exit()
    {
        super.exit();
        cancelLoadList();
    }

    @Override
    protected String getNumUrl()
    {
        return URL.URL_IDEA_NUM_PARAGRAPH;
    }

    @Override
    protected String getListUrl()
    {
        return URL.URL_IDEA_LIST_PARAGRAPH_V720;
    }

    @Override
    protected String getListUrlGroupParam(int chapterId, Double groupId,
            BookHighLight ext, int pageIndex, int pageSize)
    {
        // BigDecimal(double) prints the exact value without a trailing ".0". Paragraph 3.0 is sent
        // as "3", where String.valueOf(groupId) would give "3.0".
        BigDecimal bigDecimal = new BigDecimal(groupId);
        return String.valueOf(bigDecimal);
    }

    @Override
    public void loadList(final int chapterId, final Double groupId,
            final BookHighLight ext, final int pageIndex, final int pageSize,
            final String delUuids,
            final IdeaLoader.IdeaLoadListener ideaLoadListener)
    {
        // With no book id, nothing is requested. The listener is told of a successful, empty last
        // page with total 0.
        if (mBookItem == null || mBookItem.mBookID == 0)
        {
            if (ideaLoadListener != null)
            {
                ideaLoadListener.onLoaded(true, null, pageIndex, 0, true);
            }
            return;
        }
        cancelLoadList();
        mListChannel = new ParagraphListChannel(mBookItem.mBookID, chapterId,
                groupId);
        mListChannel
                .setOnHttpJsonEventListener(new IHttpJsonEventListener<IdeaListBean>()
        {

            @Override
            public void onSuccess(HttpJsonResponse<IdeaListBean> response)
            {
                // Page 1 starts a fresh accumulated list. A later page appends to it, creating the
                // list if none exists yet.
                if (pageIndex == 1)
                {
                    mList = response.body.getIdeas();
                } else
                {
                    if (mList == null)
                    {
                        mList = new ArrayList<IdeaItem>();
                    }
                    mList.addAll(response.body.getIdeas());
                }
                HashMap<Double, ArrayList<IdeaItem>> groupList = new HashMap<Double, ArrayList<IdeaItem>>();
                groupList.put(groupId, mList);
                // Last-page test: with pageSize 20 and total 55, page 3 gives 60 >= 55. The whole
                // accumulated list and the total are then stored in mNumBean for this chapter and
                // paragraph; earlier pages are not stored there.
                if (pageIndex * pageSize >= response.body.getTotal())
                {
                    mNumBean.putChapterList(chapterId, groupList,
                            response.body.getTotal());
                }
                boolean isLast = pageIndex * pageSize >= response.body
                        .getTotal();
                if (ideaLoadListener != null)
                {
                    // The listener gets only this page's ideas, passed through getList with the
                    // highlight, along with the page index, the total and the last-page flag.
                    ideaLoadListener.onLoaded(true, getList(chapterId, groupId, ext, response.body.getIdeas()),
                            pageIndex,
                            response.body.getTotal(),
                            isLast);
                }
                // Clearing the field once the request is done leaves cancelLoadList nothing to
                // cancel.
                mListChannel = null;

            }

            @Override
            public HttpJsonResponse<IdeaListBean> onSuccessOnThread(
                    HttpJsonResponse<IdeaListBean> response)
            {
                // The lookup compares against the server's page as received, so it has to run
                // before the merge below.
                ArrayList<IdeaItem> localUndeletes = getLocalUnDelte(chapterId, groupId, ext,
                        response.body.getIdeas());
                // The user's public notes the server does not list yet join the page.
                if (response.body.getIdeas() == null)
                {
                    response.body.setIdeas(localUndeletes);
                } else if (localUndeletes != null)
                {
                    response.body.getIdeas().addAll(localUndeletes);
                }
                // Auto-commit on the idea database is turned off before the delete and insert, and
                // this method neither commits nor turns it back on.
                IdeaDbManager.getInstance().setAutoCommit(false);
                // On page 1, the cached rows for this book, chapter and paragraph are deleted
                // first, so the cache holds the new list rather than a mix with older results.
                // Later pages only add rows, and filterDeleted decides which ideas are written.
                if (pageIndex == 1)
                {
                    ServerIdeaDAO.getInstance().delete(mBookItem.mBookID,
                            mIsPercent, chapterId, groupId);
                }
                ServerIdeaDAO.getInstance().insert(
                        filterDeleted(chapterId, groupId,
                                response.body.getIdeas()));
                return response;
            }

            @Override
            public void onHttpEvent(HttpChannel channel, int event, Object data)
            {

            }

            @Override
            public void onFail(int code, String msg)
            {
                if (ideaLoadListener != null)
                {
                    // A failure reports no list, total 0 and isLast false.
                    ideaLoadListener.onLoaded(false, null, pageIndex, 0, false);
                }
                mListChannel = null;
            }

        });
        // The body is form-encoded text. bookId, chapterId, value and usr go into signParam.
        // PluginRely.addSignParam supplies the timestamp and sign, which are read back from that
        // map. size and page are sent unsigned.
        StringBuffer buffer = new StringBuffer();
        String value = getListUrlGroupParam(chapterId, groupId, ext, pageIndex, pageSize);
        HashMap<String, String> signParam = new HashMap<String, String>();
        signParam.put("bookId", mBookItem.mBookID + "");
        signParam.put("chapterId", chapterId + "");
        signParam.put("value", value);
        signParam.put("usr", Account.getInstance().getUserName());
        PluginRely.addSignParam(signParam);
        buffer.append("bookId=" + mBookItem.mBookID);
        buffer.append("&usr=" + Account.getInstance().getUserName());
        buffer.append("&chapterId=" + chapterId);
        buffer.append("&size=" + pageSize);
        buffer.append("&value=" + value);
        buffer.append("&page=" + pageIndex);
        buffer.append("&timestamp=" + signParam.get("timestamp"));
        buffer.append("&sign=" + signParam.get("sign"));
        // The uuids list is sent only with the first page request.
        if (pageIndex == 1)
        {
            buffer.append("&uuids=" + delUuids);
        }
        try
        {
            LOG.I("GZGZ_Idea",
                    "段落想法url=" + URL.appendURLParam(getListUrl())
                            + buffer.toString());
            // The body goes out as UTF-8 bytes to the list URL, with the common parameters
            // appended.
            mListChannel.getUrlString(URL.appendURLParam(getListUrl()),
                    buffer.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Counts the highlights in this paragraph's entry that are private and have a non-empty
     * remark; ext is not used. Needs mParagraphGroup to be set.
     */
    @Override
    protected int getPrivateNum(int chapterId, Double groupId,
            BookHighLight ext)
    {
        int num = 0;
        ParagraphIdeaEntry entry = mParagraphGroup.getEntry(chapterId, groupId);
        if (entry != null && entry.getHighLights() != null)
        {
            Iterator<Map.Entry<Long, BookHighLight>> it = entry.getHighLights()
                    .entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<Long, BookHighLight> itEntry = it.next();
                BookHighLight light = itEntry.getValue();
                if (light.isPrivate() && !TextUtils.isEmpty(light.remark))
                {
                    num++;
                }
            }
        }
        return num;
    }

    @Override
    protected int getLocalNum(int chapterId, Double groupId, BookHighLight ext)
    {
        // Only the passed highlight counts: 1 if it has a remark, otherwise 0.
        int num = 0;
        if (ext != null && !TextUtils.isEmpty(ext.remark))
        {
            num = 1;
        }
        return num;
    }

    @Override
    protected ArrayList<LocalIdeaBean> getLocalList(int chapterId,
            Double groupId,
            BookHighLight ext)
    {
        // A one-element list holding ext, or null when there is none.
        ArrayList<LocalIdeaBean> list = null;
        if (ext != null)
        {
            list = new ArrayList<LocalIdeaBean>();
            list.add(ext);
        }
        return list;
    }

    @Override
    protected int getServerNumInter(
            ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> numMap,
            int chapterId, Double groupId, BookHighLight ext)
    {
        // Looks up numMap[chapterId][groupId]. A missing map, chapter or paragraph yields 0.
        int num = 0;
        if (numMap == null)
        {
            return 0;
        }
        ConcurrentHashMap<Double, Integer> serverGroupMap = numMap
                .get(chapterId);
        Integer serverNum = null;
        if (serverGroupMap != null)
        {
            serverNum = serverGroupMap.get(groupId);
        }
        return serverNum != null ? serverNum : num;
    }

    @Override
    protected ArrayList<IdeaItem> getServerList(int chapterId, Double groupId,
            BookHighLight ext)
    {
        // When the highlight carries an idea, the idea's paragraphId replaces groupId. Nothing is
        // returned unless that paragraph's local entry holds this highlight.
        if (ext != null && ext.mIdea != null)
        {
            groupId = ext.mIdea.paragraphId;
            if (!isMinHightLight(chapterId, groupId, ext))
            {
                return null;
            }
        }
        // Cached server ideas for the paragraph, as written by loadList.
        return ServerIdeaDAO.getInstance().queryParagraphList(
                mBookItem.mBookID, chapterId, groupId);
    }

    @Override
    public int getNum(int chapterId, Double groupId, BookHighLight ext)
    {
        // With the idea switch on and a nonzero book id, the count is private notes (only when
        // logged in) plus the server count. Otherwise only the passed highlight's own note counts.
        if (SPHelper.getInstance().isIdeaSwitchOn() && mBookItem.mBookID != 0)
        {
            int privateNum = 0;
            if (PluginRely.isLoginSuccess())
            {
                privateNum = getPrivateNum(chapterId, groupId, ext);
            }
            int serverNum = getServerNum(chapterId, groupId, ext);
            return privateNum + serverNum;
        }
        return getLocalNum(chapterId, groupId, ext);
    }

    @Override
    protected ArrayList<IdeaItem> getLocalUnDelte(int chapterId,
            Double groupId,
            BookHighLight ext, ArrayList<IdeaItem> list)
    {
        String usr = Account.getInstance().getUserName();
        // Returns null when no local group is set, the user name is empty, or the paragraph has no
        // entry. Otherwise it returns a list, which may be empty.
        if (mParagraphGroup == null || TextUtils.isEmpty(usr))
        {
            return null;
        }
        ParagraphIdeaEntry entry = mParagraphGroup.getEntry(chapterId, groupId);
        if (entry == null)
        {
            return null;
        }
        Iterator<BookHighLight> it = entry.getHighLights().values().iterator();
        ArrayList<IdeaItem> localList = new ArrayList<IdeaItem>();
        while (it.hasNext())
        {
            BookHighLight hightLight = it.next();
            // 是否仅自己可见，是否有笔记，是否不在服务端列表
            if (!hightLight.isPrivate() && !TextUtils.isEmpty(hightLight.remark)
                    && !contains(list, hightLight, usr))
            {
                IdeaItem item = new IdeaItem();
                // The note as the user's own idea on this paragraph.
                item.unique = hightLight.unique;
                item.uniqueCheck = hightLight.unique;
                item.content = hightLight.remark;
                item.userName = usr;
                item.bookId = mBookItem.mBookID;
                item.chapterId = chapterId;
                item.groupId = groupId;
                localList.add(item);
            }
        }
        return localList;
    }

    /**
     * Matches on both user name and unique, so another user's idea with the same unique does not
     * hide a local note.
     */
    private boolean contains(ArrayList<IdeaItem> list, BookHighLight highLight, String usr)
    {
        if (list != null)
        {
            for (int i = 0; i < list.size(); i++)
            {
                IdeaItem item = list.get(i);
                if (item.userName.equals(usr)
                        && item.unique.equals(highLight.unique))
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected boolean isIdeaExist(int chapterId, Double groupId, String unique)
    {
        // Needs mParagraphGroup to be set.
        IdeaItem item = mParagraphGroup.findIdea(chapterId, groupId, unique);
        return item != null;
    }

    @Override
    protected String getListUrlPageParam()
    {
        // No separate page parameter; loadList writes page and size into the request body itself.
        return null;
    }

    public void setParagraphGroup(ParagraphIdeaGroup paragraphGroup)
    {
        mParagraphGroup = paragraphGroup;
    }
}
