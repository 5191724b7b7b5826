/*
 * A pager showing up to three recommended books, one per page, with up to three indicator dots
 * below. setBookData takes the non-null books among the group's first three entries, sets up the
 * dots, clears the page cache and notifies the adapter, which then rebuilds every page.
 * instantiateItem creates or reuses a cached page and reports exposure for the current page.
 * onPageSelected reports exposure after swipes and moves the selected dot. Clicks and exposures go
 * to the listeners set on this layout.
 */
package com.torbedor.iReader.ui.view.quitread;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.read.task.BookGroup;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuitHorizontalPageLayout extends LinearLayout implements OnBookClickListener,OnBookExposeListener{

	private BookGroup bookData;
	private ViewPager pager;
	private LinearLayout dotContainer;
	/**
	 * Non-null books taken from the group's first three entries; its size is the page count.
	 */
	private List<BookGroup.BookItem2> books = new ArrayList<>();
	/**
	 * Page views are cached by book index and outlive destroyItem, so a page's bound book and
	 * exposed flag persist while it is swiped away and back, until new book data is set.
	 */
	private Map<Integer, QuitHorizontalPageItemLayout> itemLayouts = new HashMap<>();

	private View dot1, dot2, dot3;
	/**
	 * Gap after each visible dot except the last, which gets 0 so the row stays centered.
	 */
	private int dotMargin = Util.dipToPixel2(14);
	private OnBookClickListener bookClickListener;
	private OnBookExposeListener bookExposeListener;
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int position) {
			int index = toPageIndex(position);

			QuitHorizontalPageItemLayout itemLayout = itemLayouts.get(index);
			// Exposure is reported at most once per cached page. The callback fires only on a
			// selection change; the initially shown page is reported from instantiateItem.
			if (itemLayout != null && !itemLayout.isExposed()) {
				itemLayout.setExpose(true);

				if (bookExposeListener != null) {
					bookExposeListener.onBookExpose(itemLayout.getBook());
				}
			}
			// Only indexes 0 to 2 have dots, matching the three-book limit.
			resetDots();
			if (index == 0) {
				setDotSelected(dot1, true);
			} else if (index == 1) {
				setDotSelected(dot2, true);
			} else if (index == 2) {
				setDotSelected(dot3, true);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {}
	};

	private PagerAdapter pagerAdapter = new PagerAdapter() {
	  @Override
	  public void destroyItem(ViewGroup container, int position, Object object) {
		int index = toPageIndex(position);

		QuitHorizontalPageItemLayout itemLayout = itemLayouts.get(index);
		if (container != null && object instanceof View) {
		  // Only the view is detached here; the cached page object is kept for reuse.
		  container.removeView((View) object);
		}
	  }
	  @Override
	  public int getCount() {
		 if (Util.isEmpty(books)) {
		   return 0;
		 }
		 return books.size();
	  }
	  @Override
	  public boolean isViewFromObject(View view, Object object) {
		  return view == object;
	  }

	  @Override
	  public int getItemPosition(Object object) {
		  // POSITION_NONE makes the pager drop every page on notifyDataSetChanged, so after
		  // setBookData all pages are rebuilt from the cleared cache with the new books.
		  return POSITION_NONE;
	  }

	  @Override
	  public Object instantiateItem(ViewGroup container, int position) {
		int index = toPageIndex(position);

		QuitHorizontalPageItemLayout itemLayout = itemLayouts.get(index);
		if (itemLayout == null) {
		  itemLayout = new QuitHorizontalPageItemLayout(getContext());
		  ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		  itemLayout.setLayoutParams(lp);
		  // A page is bound to its book only when first created; reuse keeps that book and its
		  // exposed flag.
		  itemLayout.setBook(books.get(index));

		  // The listener reference is copied in here, so setOnBookClickListener must be called
		  // before pages are built to reach them; later changes take effect only after setBookData
		  // rebuilds the pages.
		  itemLayout.setOnBookClickListener(bookClickListener);
		  itemLayouts.put(index, itemLayout);
		}
		// A cached page may still be attached from an earlier pass, and a view can have only one
		// parent, so it is detached before being added.
		Util.removeParent(itemLayout);
		container.addView(itemLayout);
		// Only the page at the pager's current item reports here; neighbours built ahead for
		// swiping wait until they are selected.
		if (position == pager.getCurrentItem() && !itemLayout.isExposed()) {
		  itemLayout.setExpose(true);
		  if (bookExposeListener != null) {
			bookExposeListener.onBookExpose(itemLayout.getBook());
		  }
		}
		return itemLayout;
	  }
	};
	/**
	 * 构造函数
	 * @param context
	 */
	public QuitHorizontalPageLayout(Context context) {
		super(context);
		init();
	}
	
	
	private void initPager() {
		setOrientation(LinearLayout.VERTICAL);
		// The 16dp bottom padding sits below a 120dp pager and a 20dp dot row.
		setPadding(0, 0, 0, Util.dipToPixel2(16));
		
		ViewPager pager = new ViewPager(getContext());
		pager.addOnPageChangeListener(pageChangeListener);
		pager.setAdapter(pagerAdapter);
		pager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(120)));
		addView(pager);
		this.pager = pager;
		
		LinearLayout dotContainer = new LinearLayout(getContext());
		dotContainer.setOrientation(LinearLayout.HORIZONTAL);
		dotContainer.setPadding(0, 0, 0, Util.dipToPixel2(4));
		dotContainer.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		dotContainer.setLayoutParams(
				new LayoutParams(LayoutParams.MATCH_PARENT, Util.dipToPixel2(20)));
		
		addView(dotContainer);
		this.dotContainer = dotContainer;
		
		// Three dots are created once; setBookData shows or hides them by book count.
		View dot1 = getDot();
		dotContainer.addView(dot1);
		this.dot1 = dot1;

		View dot2 = getDot();
		dotContainer.addView(dot2);
		this.dot2 = dot2;

		View dot3 = getDot();
		dotContainer.addView(dot3);
		this.dot3 = dot3;
		
		resetDots();
		setDotSelected(dot1, true);
	}

	private void setDotRightMargin(View view, int right) {
		// The cast holds because LinearLayout's own params extend MarginLayoutParams.
		MarginLayoutParams params = (MarginLayoutParams) view.getLayoutParams();
		params.rightMargin = right;
		view.setLayoutParams(params);
	}

	private void resetDots() {
		setDotSelected(dot1, false);
		setDotSelected(dot2, false);
		setDotSelected(dot3, false);
	}

	private void setDotSelected(View dot, boolean selected) {
		dot.setSelected(selected);
	}

	private View getDot() {
		View view = new View(getContext());
		// Each 8dp dot shows selection through the view's selected state, set by setDotSelected.
		view.setBackgroundResource(R.drawable.quit_book_view_page_dot);
		MarginLayoutParams params = new MarginLayoutParams(Util.dipToPixel2(8), Util.dipToPixel2(8));
		view.setLayoutParams(params);
		return view;
	}
	
	@Override
	public void onBookClick(BookGroup.BookItem2 book) {
		if (bookClickListener != null) {
			bookClickListener.onBookClick(book);
		}
	}

	@Override
	public void onBookExpose(BookGroup.BookItem2 book) {
		if (bookExposeListener != null) {
			bookExposeListener.onBookExpose(book);
		}
	}
	
	public void setBookData(BookGroup bookData) {
		// bookData must not be null; its bookList may be empty.
		this.bookData = bookData;
		books.clear();
		List<BookGroup.BookItem2> tmp = this.bookData.bookList;
		if (!Util.isEmpty(tmp)) {
			// Example: five entries with a null at index 1 give books entries 0 and 2, so two
			// pages and two dots.
			for (int i = 0; i < 3; i++) {
				if (i < tmp.size()) {
					BookGroup.BookItem2 book = tmp.get(i);
					if (book != null) {
						books.add(book);
					}
				}
			}
		}
		// The dot row is hidden for zero or one book; for two or three, the last visible dot gets
		// no right margin.
		if (books.size() == 0) {
			 dotContainer.setVisibility(View.GONE);
		} else if (books.size() == 1) {
			dotContainer.setVisibility(View.GONE);
			setDotRightMargin(dot1, 0);
		} else if (books.size() == 2) {
			dotContainer.setVisibility(View.VISIBLE);
			dot1.setVisibility(View.VISIBLE);
			dot2.setVisibility(View.VISIBLE);
			dot3.setVisibility(View.GONE);
			setDotRightMargin(dot1, dotMargin);
			setDotRightMargin(dot2, 0);
		} else if (books.size() == 3) {
			dotContainer.setVisibility(View.VISIBLE);
			dot1.setVisibility(View.VISIBLE);
			dot2.setVisibility(View.VISIBLE);
			dot3.setVisibility(View.VISIBLE);
			setDotRightMargin(dot1, dotMargin);
			setDotRightMargin(dot2, dotMargin);
			setDotRightMargin(dot3, 0);
		}
		// Clearing the cache before notifying makes the rebuilt pages bind the new books with
		// exposure reset.
		itemLayouts.clear();
		pagerAdapter.notifyDataSetChanged();
	}

	/**
	 * 初始化
	 */
	public void init() {
		initPager();
	}
	
	/**
	 * 获取当前书籍
	 * @return
	 */
	public BookGroup.BookItem2 getCurrentBook() {
		// With no books, index 0 is not below size 0, so null is returned.
		int index = toPageIndex(pager.getCurrentItem());
		if (index < books.size()) {
			return  books.get(index);
		}
		return null;
	}

	/**
	 * 设置书籍点击监听
	 */
	public void setOnBookClickListener(OnBookClickListener onBookClickListener){
		bookClickListener=onBookClickListener;
	}

	/**
	 * 设置书籍曝光监听
	 */
	public void setOnBookExposeListener(OnBookExposeListener onBookExposeListener){
		bookExposeListener=onBookExposeListener;
	}

	/**
	 * 页面位置对应的书籍索引
	 * @param position
	 * @return
	 */
	private int toPageIndex(int position) {
		// Pages map to book indexes one to one; every lookup by position goes through here.
		return position;
	}
}
