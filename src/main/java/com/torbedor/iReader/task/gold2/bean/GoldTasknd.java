package com.torbedor.iReader.task.gold2.bean;

/**
 * One gold-coin task of a user: its type, group, how many of it there are today and how many are
 * left, and its status (1: open).
 */
public class GoldTasknd
{
	private int type;
	private int groupId;
	private int totalCount;
	private int remainCount;
	private int status;

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public int getGroupId()
	{
		return groupId;
	}

	public void setGroupId(int groupId)
	{
		this.groupId = groupId;
	}

	public int getTotalCount()
	{
		return totalCount;
	}

	public void setTotalCount(int totalCount)
	{
		this.totalCount = totalCount;
	}

	public int getRemainCount()
	{
		return remainCount;
	}

	public void setRemainCount(int remainCount)
	{
		this.remainCount = remainCount;
	}

	public int getStatus()
	{
		return status;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	@Override
	public String toString()
	{
		return "GoldTasknd{type=" + type + ", groupId=" + groupId + ", totalCount=" + totalCount
				+ ", remainCount=" + remainCount + ", status=" + status + "}";
	}
}
