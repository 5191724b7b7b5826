package com.torbedor.iReader.bookshelf.item;

import java.util.ArrayList;

/**
 * One page of an update-subscription list (a fastjson bean).
 */
public class SubscribeListData
{
	private int page;
	private int total;
	private int totalPages;
	private ArrayList<SubscribeItem> list = new ArrayList<SubscribeItem>();

	public int getPage() { return page; }
	public void setPage(int page) { this.page = page; }
	public int getTotal() { return total; }
	public void setTotal(int total) { this.total = total; }
	public int getTotalPages() { return totalPages; }
	public void setTotalPages(int totalPages) { this.totalPages = totalPages; }
	public ArrayList<SubscribeItem> getList() { return list; }
	public void setList(ArrayList<SubscribeItem> list) { this.list = list; }

	public boolean hasMore()
	{
		return page < totalPages;
	}
}
