/*
 * Loads reader ideas that are anchored at percent positions in a chapter, paging them from the
 * server in groups of count-map keys. The keys of the per-chapter count map in mNumBean are
 * compared against start and end multiplied by RATE. The group-parameter and page-parameter
 * overrides both read one shared paging state: the one-based group index, the page within that
 * group, and each group's largest count. loadList resets that state on page 1, and its success
 * callback advances the page. Parsed ideas are cached in ServerIdeaDAO and gathered in mMap, which
 * is handed to the count bean once paging runs out.
 */
package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.bean.IdeaItem;
import com.torbedor.iReader.idea.bean.IdeaListResult;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaStats;
import com.torbedor.iReader.idea.db.IdeaDbManager;
import com.torbedor.iReader.idea.db.PercentIdeaDAO;
import com.torbedor.iReader.idea.db.ServerIdeaDAO;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class PercentIdeaFetcher extends IdeaFetcher<Double> {
    /**
     * Scale between the start and end arguments and the count-map keys and server DAO ranges; a
     * range of 0.2 to 0.3 selects keys in (20, 30].
     */
    public static final int RATE = 100;
    private PercentListChannel mListChannel;
    private PercentIdeaStats mPercentGroup;

    /**
     * One-based index of the key group being paged; mRequestGroupTotal is read at this index minus
     * one.
     */
    private int mRequestCurrentGroupIndex;
    /**
     * -1 means not yet computed for the current range; it is filled lazily on the next
     * group-parameter build after a reset.
     */
    private int mRequestGroupNumber;// 段落请求次数
    /**
     * Each entry is the largest idea count of any key in that group, which decides how many pages
     * the group needs.
     */
    private ArrayList<Double> mRequestGroupTotal; // 每一组的数量
    private int mRequestLimitTotal;// 每次请求的上限
    private int mRequestPageNumber; // 翻页的页码
    /**
     * Ideas gathered across pages, keyed by percent key; page 1 replaces it and later pages append
     * to matching keys.
     */
    private HashMap<Double, ArrayList<IdeaItem>> mMap;

    /**
     * Starts with groups of 14 keys, page 1 of group 1, and the group count unset.
     */
    public PercentIdeaFetcher(BookItem bookItem, TreeSet<String> exQuoteSet) {
        super(bookItem, exQuoteSet);
        mRequestLimitTotal = 14;
        mRequestPageNumber = 1;
        mRequestGroupNumber = -1;
        mRequestCurrentGroupIndex = 1;
        mRequestGroupTotal = new ArrayList<Double>();
        mIsPercent = true;
    }
    
    @Override
    protected String getListUrlGroupParam(int chapterId, Double end, Double start, int pageIndex, int pageSize) {
        if (mNumBean == null || mNumBean.getIdeaMap() == null) {
            return null;
        }
        if (end == null) {
            return null;
        }
        ConcurrentHashMap<Double, Integer> countMap = mNumBean.getIdeaMap().get(chapterId);
        if (countMap == null) {
            return null;
        }
        // 根据数据计算请求的次数
        if (mRequestGroupNumber == -1) {
            mRequestGroupNumber = getRequestGroupNumber(countMap, end, start);
        }
        // 更换该次数的索引
        if (mRequestCurrentGroupIndex - 1 < mRequestGroupTotal.size() && (mRequestPageNumber - 1) * pageSize >= mRequestGroupTotal.get(mRequestCurrentGroupIndex - 1)) {
            mRequestPageNumber = 1;
            mRequestCurrentGroupIndex++;
        }
        if (mRequestCurrentGroupIndex <= mRequestGroupNumber) {
            String url = null;
            Iterator<Double> ite = countMap.keySet().iterator();
            StringBuffer buf = new StringBuffer();
            int percent = 0;
            int order = 1;
            // Skips the in-range keys of earlier groups, then takes up to mRequestLimitTotal keys,
            // walking the same key order as getRequestGroupNumber so the groups match the recorded
            // maxima.
            while (ite.hasNext() && order <= mRequestLimitTotal) {
                Double bigDecimal = ite.next();
                if (bigDecimal > start * RATE && bigDecimal <= end * RATE) {
                    percent++;
                    if (percent > mRequestLimitTotal * (mRequestCurrentGroupIndex - 1)) {
                        BigDecimal c = new BigDecimal(bigDecimal);
                        // A key still advances order when it is left out, so group boundaries stay
                        // fixed; it is sent only while its count exceeds the ideas already paged,
                        // e.g. a key with 8 ideas drops out from page 2 at pageSize 10.
                        if (countMap.get(bigDecimal) > (mRequestPageNumber - 1) * pageSize) {
                            buf.append(c + ",");
                        }
                        order++;
                    }
                }
            }
            if (TextUtils.isEmpty(buf.toString())) {
                return "";
            }
            // Trims the trailing comma.
            if (buf.length() > 1) {
                buf.deleteCharAt(buf.length() - 1);
            }
            url = buf.toString();
            return url;
        }
        // All groups are used up, so no further request is made.
        return "";
    }

    // 每 mRequestLimitTotal 个段落为一组, 记录每组中最大的想法数
    private int getRequestGroupNumber(ConcurrentHashMap<Double, Integer> countMap, Double end, Double start) {
        if (countMap == null) {
            return 0;
        }
        // Clears and refills mRequestGroupTotal; with limit 14 and 30 in-range keys it records
        // three maxima (two full groups and a 2-key group) and returns 3, while no in-range keys
        // give 0, so the caller returns "" at once.
        double requestGroupCount = 0;
        mRequestGroupTotal.clear();
        Iterator<Double> ite = countMap.keySet().iterator();
        int total = 0;
        while (ite.hasNext()) {
            double key = ite.next();
            if (key > start * RATE && key <= end * RATE) {
                total++;
                if (requestGroupCount < countMap.get(key)) {
                    requestGroupCount = countMap.get(key);
                }
                if (total % mRequestLimitTotal == 0) {
                    mRequestGroupTotal.add(requestGroupCount);
                    requestGroupCount = 0;
                }
            }
        }
        // Closes a trailing partial group.
        if (total % mRequestLimitTotal != 0) {
            mRequestGroupTotal.add(requestGroupCount);
        }
        return mRequestGroupTotal.size();
    }

    @Override
    protected String getListUrlPageParam() {
        return String.valueOf(mRequestPageNumber);
    }

    public void cancelLoadList() {
        if (mListChannel != null) {
            mListChannel.cancel();
            mListChannel = null;
        }
    }
    

    @Override
    public void exit() {
        super.exit();
        cancelLoadList();
    }

    public void setPercentGroup(PercentIdeaStats percentGroup) {
        mPercentGroup = percentGroup;
    }

    @Override
    protected String getListUrl() {
        return URL.URL_IDEA_LIST_PERCENT;
    }

    @Override
    protected String getNumUrl() {
        return "";
    }

    @Override
    protected ArrayList<IdeaItem> getServerList(int chapterId, Double end, Double start) {
        // The server cache is queried on the RATE-scaled range, while getLocalList passes start
        // and end unscaled.
        return ServerIdeaDAO.getInstance().queryPercentList(mBookItem.mBookID, chapterId, start * RATE, end * RATE);
    }

    @Override
    protected ArrayList<LocalIdeaBean> getLocalList(int chapterId, Double end, Double start) {
        ArrayList<PercentIdeaBean> percentList = PercentIdeaDAO.getInstance().queryList(mBookItem.mID, chapterId, (double) start, (double) end);
        if (percentList != null) {
            ArrayList<LocalIdeaBean> items = new ArrayList<LocalIdeaBean>();
            items.addAll(percentList);
            return items;
        }
        return null;
    }

    @Override
    protected ArrayList<IdeaItem> getLocalUnDelte(int chapterId, Double end, Double start, ArrayList<IdeaItem> serverItems) {
        // Percent ideas do no merge of local undeleted items; always null.
        return null;
    }

    @Override
    public void loadList(final int chapterId, final Double endPercent, final Double startPercent, final int pageIndex, final int pageSize, String nextId, final IdeaLoader.IdeaLoadListener l) {
        // Books without a server id get an immediate empty last page.
        if (mBookItem == null || mBookItem.mBookID == 0) {
            if (l != null) {
                l.onResult(true, null, pageIndex, 0, true);
            }
            return;
        }
        // A first-page load restarts paging: the group count is recomputed, group 1 page 1 is
        // used, and the gathered map is cleared.
        if (pageIndex == 1) {
            mRequestPageNumber = 1;
            mRequestCurrentGroupIndex = 1;
            mRequestGroupNumber = -1;
            mMap = null;
        }
        // Only one list request runs at a time; a newer load cancels the older one.
        cancelLoadList();
        String requestUrl = appendListUrl(chapterId, endPercent, startPercent, pageIndex, pageSize);
        // An empty parameter means all groups are exhausted or there is no count data, so an empty
        // last page is reported and the ideas gathered so far are pushed into the count bean.
        if (TextUtils.isEmpty(requestUrl) && l != null) {
            l.onResult(true, new ArrayList<IdeaItem>(), pageIndex, 0, true);
            
            if(mMap != null && mMap.size() > 0){
                mNumBean.updateMap(chapterId, mMap, 0);
            }
            return;
        }
        mListChannel = new PercentListChannel(mBookItem.mBookID, chapterId);
        mListChannel.setOnHttpJsonEventListener(new IHttpJsonEventListener<IdeaListResult>() {

            @Override
            public void onHttpEvent(HttpChannel2 channel, int eventType, Object param) {
            }

            @Override
            public HttpJsonResponse<IdeaListResult> onSuccessOnThread(HttpJsonResponse<IdeaListResult> response) {
                // Runs before onSuccess: flattens every percent group after filterDeleted and
                // refreshes the server cache with the sorted items.
                ArrayList<Double> percents = new ArrayList<Double>();
                ArrayList<IdeaItem> items = new ArrayList<IdeaItem>();
                if (response.body != null) {
                    ArrayList<IdeaItem> group;
                    Set<Double> keySet = response.body.getIdeaMap().keySet();
                    Iterator<Double> iterator = keySet.iterator();
                    Double percent;
                    while (iterator.hasNext()) {
                        percent = iterator.next();
                        if (percent == null) {
                            continue;
                        }
                        percents.add(percent);
                        group = response.body.getIdeaMap().get(percent);
                        filterDeleted(chapterId, percent, group);
                        if (group != null && group.size() > 0) {
                            items.addAll(group);
                        }
                    }
                }

                IdeaDbManager.getInstance().setDirty(false);

                // On the first page the cached server ideas for this range are removed before
                // inserting, so entries missing from a fresh response are dropped; later pages
                // only add.
                if (pageIndex == 1) {
                    ServerIdeaDAO.getInstance().delete(mBookItem.mBookID, mIsPercent, chapterId, startPercent * RATE, endPercent * RATE);
                }
                Util.sortServerIdeaBeanList(items);
                ServerIdeaDAO.getInstance().insert(items);
                return response;
            }

            @Override
            public void onSuccess(HttpJsonResponse<IdeaListResult> response) {
                // Advancing the page here is what lets the next group-parameter build decide
                // whether to switch groups.
                mRequestPageNumber++;
                if (pageIndex == 1) {
                    mMap = response.body.getIdeaMap();
                } else {
                    ArrayList<IdeaItem> group1;
                    ArrayList<IdeaItem> group2;
                    // Later pages merge into mMap: new keys are added, existing keys get the new
                    // ideas appended.
                    HashMap<Double, ArrayList<IdeaItem>> m = response.body.getIdeaMap();
                    Set<Double> keySet = m.keySet();
                    Iterator<Double> iterator = keySet.iterator();
                    Double key;
                    while (iterator.hasNext()) {
                        key = iterator.next();
                        group1 = mMap.get(key);
                        group2 = m.get(key);
                        if (group1 == null && group2 != null) {
                            mMap.put(key, group2);
                        } else if (group1 != null && group2 != null) {
                            group1.addAll(group2);
                        }
                    }
                }
                Iterator<ArrayList<IdeaItem>> iterator = response.body.getIdeaMap().values().iterator();
                ArrayList<ArrayList<IdeaItem>> temp = new ArrayList<ArrayList<IdeaItem>>();
                ArrayList<IdeaItem> group;
                while (iterator.hasNext()) {
                    group = iterator.next();
                    if (group != null && group.size() > 0) {
                        temp.add(group);
                    }
                }
                if (l != null) {
                    ArrayList<IdeaItem> ListData = new ArrayList<IdeaItem>();
                    for (int i = 0; i < temp.size(); i++) {
                        ListData.addAll(temp.get(i));
                    }
                    Util.sortServerIdeaBeanList(ListData);
                    // Last page when the current group's pages cover its largest count and no
                    // group follows; e.g. group 3 of 3 with maximum 25 and pageSize 10, after page
                    // 3 the page number is 4 and 30 >= 25.
                    boolean isLastPage = (mRequestPageNumber - 1) * pageSize >= mRequestGroupTotal.get(mRequestCurrentGroupIndex - 1) && mRequestCurrentGroupIndex + 1 > mRequestGroupNumber;
                    l.onResult(true, getList(chapterId, endPercent, startPercent, ListData), pageIndex, response.body.getTotal(), isLastPage);
                }
                mListChannel = null;
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // Failure is reported as not the last page, and the page number is not advanced.
                if (l != null) {
                    l.onResult(false, null, pageIndex, 0, false);
                }
                mListChannel = null;
            }

        });
        LOG.I("GZGZ_Idea", "百分比想法url=" + requestUrl);
        mListChannel.getUrlString(requestUrl);
    }

    @Override
    protected int getLocalNum(int chapterId, Double end, Double start) {
        // mPercentGroup must be set through setPercentGroup before counts are requested.
        return mPercentGroup.countNum(chapterId, end, start, false);
    }

    @Override
    protected int getPrivateNum(int chapterId, Double end, Double start) {
        return mPercentGroup.countNum(chapterId, end, start, true);
    }

    @Override
    protected boolean isIdeaExist(int bookId, Double from, String originText) {

        // Existence is decided by originText alone; bookId and from are not used.
        return PercentIdeaDAO.getInstance().queryExist(originText);
    }

    @Override
    protected int getServerNumInter(ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> numMap, int chapterId, Double end, Double start) {
        if (numMap == null) {
            return 0;
        }
        ConcurrentHashMap<Double, Integer> countMap = numMap.get(chapterId);
        if (countMap == null) {
            return 0;
        }
        int num = 0;
        Set<Double> keys = countMap.keySet();
        Iterator<Double> itee = keys.iterator();
        while (itee.hasNext()) {
            Double key = itee.next();
            if (key != null) {
                // Sums the counts of keys in (start*RATE, end*RATE]; null keys and null counts add
                // nothing.
                if (key > start * RATE && key <= end * RATE) {
                    Integer current = countMap.get(key);
                    num += current == null ? 0 : current;
                }
            }
        }
        return num;
    }

    @Override
    public int getNum(int chapterId, Double end, Double start) {

        // 想法开关关闭,或者本地书籍一定是本地数据
        if (SPHelper.getInstance().isIdeaSwitchOn() && mBookItem.mBookID != 0) {
            // Online book with ideas switched on: server count, plus the user's private count when
            // logged in.
            int serverNum = getServerNum(chapterId, end, start);
            int userNum = 0;
            if (PluginRely.isLoginSuccess()) {
                userNum = getPrivateNum(chapterId, end, start);
            }
            return serverNum + userNum;
        } else {
            return getLocalNum(chapterId, end, start);
        }
    }
}
