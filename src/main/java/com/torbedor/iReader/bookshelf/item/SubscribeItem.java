package com.torbedor.iReader.bookshelf.item;

/**
 * A serial book in the update-subscription lists (a fastjson bean): its details, the user's last
 * read chapter and whether updates are subscribed (status 1 on, else off).
 */
public class SubscribeItem
{
	/** 1 subscribed, 2 not subscribed. */
	public int status;
	/** 2 for rows of the unsubscribed list. */
	public int type;
	/** The first row of the list. */
	public boolean first;
	public boolean showHint;

	private int bookId;
	private String bookName;
	/** 0 when the server has no details of the book. */
	private int bookState;
	private String cover;
	private String category;
	private String author;
	private String finishedFlag;
	private int latestChapterIndex;
	private String updateTime;
	private Detail detail;
	private ReadRecord readRecord;

	public static class Detail
	{
		private String intro;

		public String getIntro()
		{
			return intro;
		}

		public void setIntro(String intro)
		{
			this.intro = intro;
		}
	}

	public static class ReadRecord
	{
		private int chapterIndex;

		public int getChapterIndex()
		{
			return chapterIndex;
		}

		public void setChapterIndex(int chapterIndex)
		{
			this.chapterIndex = chapterIndex;
		}
	}

	public int getBookId() { return bookId; }
	public void setBookId(int bookId) { this.bookId = bookId; }
	public String getBookName() { return bookName; }
	public void setBookName(String bookName) { this.bookName = bookName; }
	public int getBookState() { return bookState; }
	public void setBookState(int bookState) { this.bookState = bookState; }
	public String getCoverUrl() { return cover; }
	public void setCover(String cover) { this.cover = cover; }
	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	public String getAuthor() { return author; }
	public void setAuthor(String author) { this.author = author; }
	public String getFinishState() { return finishedFlag; }
	public void setFinishedFlag(String finishedFlag) { this.finishedFlag = finishedFlag; }
	public int getLatestChapterIndex() { return latestChapterIndex; }
	public void setLatestChapterIndex(int latestChapterIndex) { this.latestChapterIndex = latestChapterIndex; }
	public String getUpdateTime() { return updateTime; }
	public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
	public Detail getDetail() { return detail; }
	public void setDetail(Detail detail) { this.detail = detail; }
	public ReadRecord getReadRecord() { return readRecord; }
	public void setReadRecord(ReadRecord readRecord) { this.readRecord = readRecord; }

	/** Author and category, as the row's second line. */
	public String getSubtitle()
	{
		StringBuilder sb = new StringBuilder();
		if (author != null && author.length() > 0) sb.append(author);
		if (category != null && category.length() > 0) sb.append(sb.length() > 0 ? " · " : "").append(category);
		return sb.toString();
	}
}
