package com.torbedor.iReader.idea;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.bean.IdeaItem;
import com.torbedor.iReader.idea.bean.IdeaNumBean;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.ServerIdeaNum;
import com.torbedor.iReader.idea.db.IdeaDbManager;
import com.torbedor.iReader.idea.db.ServerIdeaDAO;
import com.torbedor.iReader.idea.db.ServerIdeaNumDAO;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads a book's reader comments of one kind (paragraph or percent): the counts of a chapter
 * (kept in mNumBean and in the idea database, which serves them when the server cannot) and the
 * lists, page by page. E is what a group is given with besides its id (a highlight, or the start
 * of a percent range). Ideas whose unique key is in the deleted set are left out.
 */
public abstract class IdeaFetcher<E>
{
	protected BookItem mBookItem;
	protected boolean mIsPercent;
	protected IdeaNumBean mNumBean = new IdeaNumBean();
	protected final TreeSet<String> mDeletedSet;
	private IdeaNumChannel mNumChannel;

	public IdeaFetcher(BookItem item, TreeSet<String> deletedSet)
	{
		mBookItem = item;
		mDeletedSet = deletedSet == null ? new TreeSet<String>() : deletedSet;
	}

	public void exit()
	{
		if (mNumChannel != null)
		{
			mNumChannel.cancel();
			mNumChannel = null;
		}
	}

	protected abstract String getNumUrl();

	protected abstract String getListUrl();

	protected abstract String getListUrlGroupParam(int chapterId, Double groupId, E ext, int pageIndex, int pageSize);

	protected abstract String getListUrlPageParam();

	public abstract void loadList(int chapterId, Double groupId, E ext, int pageIndex, int pageSize, String delUuids,
			IdeaLoader.IdeaLoadListener listener);

	protected abstract int getPrivateNum(int chapterId, Double groupId, E ext);

	protected abstract int getLocalNum(int chapterId, Double groupId, E ext);

	protected abstract ArrayList<LocalIdeaBean> getLocalList(int chapterId, Double groupId, E ext);

	protected abstract int getServerNumInter(ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> numMap,
			int chapterId, Double groupId, E ext);

	protected abstract ArrayList<IdeaItem> getServerList(int chapterId, Double groupId, E ext);

	public abstract int getNum(int chapterId, Double groupId, E ext);

	protected abstract ArrayList<IdeaItem> getLocalUnDelte(int chapterId, Double groupId, E ext, ArrayList<IdeaItem> list);

	protected abstract boolean isIdeaExist(int chapterId, Double groupId, String unique);

	public int getServerNum(int chapterId, Double groupId, E ext)
	{
		return getServerNumInter(mNumBean.getIdeaMap(), chapterId, groupId, ext);
	}

	/** The list request of a group's page, or "" when there is nothing (more) to ask for. */
	protected String appendListUrl(int chapterId, Double groupId, E ext, int pageIndex, int pageSize)
	{
		String value = getListUrlGroupParam(chapterId, groupId, ext, pageIndex, pageSize);
		if (TextUtils.isEmpty(value))
		{
			return "";
		}
		StringBuilder url = new StringBuilder(getListUrl());
		url.append("?bookId=").append(mBookItem.mBookID).append("&chapterId=").append(chapterId);
		url.append("&value=").append(value).append("&size=").append(pageSize);
		String page = getListUrlPageParam();
		if (page != null)
		{
			url.append("&page=").append(page);
		}
		return URL.appendURLParam(url.toString());
	}

	/** The page's ideas the listener gets: those not deleted. */
	protected ArrayList<IdeaItem> getList(int chapterId, Double groupId, E ext, ArrayList<IdeaItem> list)
	{
		return filterDeleted(chapterId, groupId, list == null ? new ArrayList<IdeaItem>() : new ArrayList<IdeaItem>(list));
	}

	/** Takes the deleted ideas out of the list (in place) and returns it. */
	protected ArrayList<IdeaItem> filterDeleted(int chapterId, Double groupId, ArrayList<IdeaItem> list)
	{
		if (list == null)
		{
			return null;
		}
		Iterator<IdeaItem> it = list.iterator();
		while (it.hasNext())
		{
			IdeaItem item = it.next();
			if (item.unique != null && mDeletedSet.contains(item.unique))
			{
				it.remove();
			}
		}
		return list;
	}

	/**
	 * Loads the chapter's counts (and the ideas the server sends along) and stores them; when the
	 * server cannot answer, the stored counts serve. done runs on the main thread.
	 */
	public void loadNum(final int chapterId, final Runnable done)
	{
		exit();
		String base = TextUtils.isEmpty(getNumUrl()) ? URL.URL_IDEA_NUM_PARAGRAPH : getNumUrl();
		mNumChannel = new IdeaNumChannel(mBookItem, mIsPercent);
		mNumChannel.setOnHttpJsonEventListener(new IHttpJsonEventListener<IdeaNumBean>()
		{
			@Override
			public HttpJsonResponse<IdeaNumBean> onSuccessOnThread(HttpJsonResponse<IdeaNumBean> response)
			{
				int bookId = mBookItem.mBookID;
				ConcurrentHashMap<Double, Integer> nums = response.body.getIdeaMap().get(chapterId);
				ServerIdeaNumDAO.getInstance().delete(bookId, mIsPercent, chapterId);
				if (nums != null)
				{
					for (Map.Entry<Double, Integer> e : nums.entrySet())
					{
						ServerIdeaNum num = new ServerIdeaNum();
						num.bookId = bookId;
						num.chapterId = chapterId;
						num.groupId = e.getKey();
						num.isParagraph = !mIsPercent;
						num.num = e.getValue();
						ServerIdeaNumDAO.getInstance().insert(num);
					}
				}
				ArrayList<Integer> chapters = new ArrayList<Integer>();
				chapters.add(chapterId);
				IdeaDbManager.getInstance().setAutoCommit(false);
				ServerIdeaDAO.getInstance().delete(bookId, mIsPercent, chapters);
				ServerIdeaDAO.getInstance().insert(filterDeleted(chapterId, null, response.body.getIdeaList()));
				return response;
			}

			@Override
			public void onSuccess(HttpJsonResponse<IdeaNumBean> response)
			{
				ConcurrentHashMap<Double, Integer> nums = response.body.getIdeaMap().get(chapterId);
				mNumBean.putChapterNums(chapterId, nums == null ? new ConcurrentHashMap<Double, Integer>() : nums);
				mNumChannel = null;
				done.run();
			}

			@Override
			public void onFail(int code, String msg)
			{
				ConcurrentHashMap<Integer, ConcurrentHashMap<Double, Integer>> stored = ServerIdeaNumDAO.getInstance()
						.query(mBookItem.mBookID, mIsPercent, chapterId);
				if (stored != null && stored.get(chapterId) != null)
				{
					mNumBean.putChapterNums(chapterId, stored.get(chapterId));
				}
				mNumChannel = null;
				done.run();
			}
		});
		mNumChannel.getUrlString(URL.appendURLParam(base + "?bookId=" + mBookItem.mBookID + "&chapterId=" + chapterId
				+ "&percent=" + (mIsPercent ? 1 : 0)));
	}
}
