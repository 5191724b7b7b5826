package com.torbedor.iReader.idea;

import static com.torbedor.iReader.cloud3.CloudFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.idea.bean.IdeaItem;
import com.torbedor.iReader.idea.bean.ParagraphIdeaGroup;
import com.torbedor.iReader.idea.db.ServerIdeaDAO;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IdeaLoaderTest
{
	private BookItem book;

	/** The pages a listener got, in order. */
	static class Pages implements IdeaLoader.IdeaLoadListener
	{
		final List<ArrayList<IdeaItem>> lists = new ArrayList<ArrayList<IdeaItem>>();
		final List<Boolean> last = new ArrayList<Boolean>();
		int total;

		@Override
		public void onResult(boolean success, ArrayList<IdeaItem> list, int pageIndex, int total, boolean isLast)
		{
			assertTrue(success);
			lists.add(list);
			last.add(isLast);
			this.total = total;
		}
	}

	@Before
	public void setUp() throws Exception
	{
		TestBackend.start();
		book = new BookItem();
		book.mID = 1;
		book.mBookID = 11002;
	}

	private IdeaLoader loaded(ParagraphIdeaGroup group) throws Exception
	{
		IdeaLoader loader = new IdeaLoader(book, group);
		boolean[] done = {false};
		loader.loadNum(1, () -> done[0] = true);
		waitFor(() -> done[0]);
		return loader;
	}

	@Test
	public void countsPerParagraphAndPercentRange() throws Exception
	{
		IdeaLoader loader = loaded(null);
		assertEquals(3, loader.getParagraphNum(1, 3.0, null));
		assertEquals(1, loader.getParagraphNum(1, 5.0, null));
		assertEquals(0, loader.getParagraphNum(1, 7.0, null));
		assertEquals(2, loader.getPercentNum(1, 0.2, 0.3));
		assertEquals(3, loader.getPercentNum(1, 0.0, 1.0));
		assertEquals(0, loader.getPercentNum(1, 0.25, 0.5));
	}

	@Test
	public void paragraphPagesAreStoredAsParagraphIdeas() throws Exception
	{
		loaded(null);
		ParagraphIdeaFetcher fetcher = new ParagraphIdeaFetcher(book, null);
		fetcher.setParagraphGroup(new ParagraphIdeaGroup());
		Pages pages = new Pages();
		fetcher.loadList(1, 3.0, null, 1, 2, "", pages);
		waitFor(() -> pages.lists.size() == 1);
		fetcher.loadList(1, 3.0, null, 2, 2, "", pages);
		waitFor(() -> pages.lists.size() == 2);
		assertEquals(2, pages.lists.get(0).size());
		assertFalse(pages.last.get(0));
		assertEquals("i3", pages.lists.get(1).get(0).unique);
		assertTrue(pages.last.get(1));
		assertEquals(3, pages.total);
		assertEquals(3, ServerIdeaDAO.getInstance().queryParagraphList(11002, 1, 3.0).size());
		for (IdeaItem stored : ServerIdeaDAO.getInstance().queryPercentList(11002, 1, 0.0, 100.0))
		{
			assertTrue(stored.uniqueCheck.startsWith("p"));
		}
	}

	@Test
	public void percentRangeListIsStoredAsPercentIdeas() throws Exception
	{
		IdeaLoader loader = loaded(null);
		Pages pages = new Pages();
		loader.loadPercentList(1, 0.0, 1.0, 1, pages);
		waitFor(() -> pages.lists.size() == 1);
		assertEquals(3, pages.lists.get(0).size());
		assertTrue(pages.last.get(0));
		assertEquals(3, ServerIdeaDAO.getInstance().queryPercentList(11002, 1, 0.0, 100.0).size());

		// The next chapter has none: its count takes nothing from the chapter before.
		Pages next = new Pages();
		loader.loadPercentList(2, 0.0, 1.0, 1, next);
		waitFor(() -> next.lists.size() == 1);
		assertEquals(0, loader.getPercentNum(2, 0.0, 1.0));
	}

	@Test
	public void ownPublicNotesJoinTheListAndDeletedOnesLeave() throws Exception
	{
		Account.getInstance().updateAccountInfo("{\"userName\":\"u9\",\"token\":\"t\"}", true);
		try
		{
			BookHighLight mine = new BookHighLight();
			mine.id = 1;
			mine.unique = "h9";
			mine.remark = "我的想法";
			BookHighLight hidden = new BookHighLight();
			hidden.id = 2;
			hidden.unique = "h10";
			hidden.remark = "只给自己看";
			hidden.privateFlag = 1;
			ParagraphIdeaGroup group = new ParagraphIdeaGroup();
			group.add(1, 5.0, mine);
			group.add(1, 5.0, hidden);
			IdeaLoader loader = loaded(group);
			// the server's count plus the private note
			assertEquals(2, loader.getParagraphNum(1, 5.0, null));

			Pages pages = new Pages();
			loader.loadParagraphList(1, 5.0, null, 1, pages);
			waitFor(() -> pages.lists.size() == 1);
			assertEquals(2, pages.lists.get(0).size());
			assertEquals("i4", pages.lists.get(0).get(0).unique);
			assertEquals("我的想法", pages.lists.get(0).get(1).content);

			loader.onIdeaDeleted("i4");
			Pages after = new Pages();
			loader.loadParagraphList(1, 5.0, null, 1, after);
			waitFor(() -> after.lists.size() == 1);
			assertEquals(1, after.lists.get(0).size());
			assertEquals("h9", after.lists.get(0).get(0).unique);
		} finally
		{
			Account.getInstance().logout();
		}
	}
}
